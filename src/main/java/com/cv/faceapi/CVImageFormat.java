/*
 * Integer codes for image pixel layouts, from 8-bit gray through YUV 4:2:0 variants to BGRA;
 * instances hold no state.
 */
package com.cv.faceapi;

/**
 * <p>图像像素格式</p>
 */
public class CVImageFormat{
	public static final int CV_PIX_FMT_GRAY8			=   0;
	public static final int CV_PIX_FMT_YUV420P			=   1;
	public static final int CV_PIX_FMT_NV12				=   2;
	public static final int CV_PIX_FMT_NV21				=   3;
	public static final int CV_PIX_FMT_BGRA8888			=   4;
	
	
	public CVImageFormat(){};
	
}
