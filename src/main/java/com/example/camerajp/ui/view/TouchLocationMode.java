/*
 * Identifies which edge handle of the crop frame is being dragged.
 */
package com.example.camerajp.ui.view;

public enum TouchLocationMode {
    TOP, BOTTOM, RIGHT, LEFT
}
