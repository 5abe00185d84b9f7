/*
 * STAND-IN for ZXingLite's CameraConfig (see CameraScan): the camera options, none needed here.
 */
package com.king.zxing;

public class CameraConfig {
}
