/*
 * Subclass that adds nothing to MamaHaoServerError and carries only the inherited msg.
 */
package cn.norvemex.purchase.network.entity;

public class DefaultMamahaoServerError extends MamaHaoServerError {
}
