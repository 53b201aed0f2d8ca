/*
 * Actions a camera screen offers its helpers, such as the holder given it by setICameraView and
 * TimerManager: recording, encoding, pictures, elapsed time, navigation, rescanning and the user
 * panel.
 */
package com.example.camerajp.ui.camera.activity;

public interface ICameraView
{
	public void stopRecord();

	public void startRecord();

	public void takePicture();

	public void startEncoding();

	public void splashView(long time);

	public void recordListener();

	public void lookCamera();

	public void serarch();

	public void goMessage();

	public void lookDetails();

	public void reOpenScan();

	public void goToUserView();

	public void back();
}
