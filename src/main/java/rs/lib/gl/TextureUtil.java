/*
 * Builds texture objects from Android bitmaps. It copies the ARGB pixels into Java arrays and
 * hands them to native routines from the textureutil library. createRgbaTexture runs the native
 * RGBA conversion on the pixel array, times it, and passes that same array to RgbaTexture.
 * createChannelTexture pulls one byte per pixel for the channel picked by the alphaChannel or
 * redChannel id. The native library must load before any of these calls work.
 */
package rs.lib.gl;

import android.graphics.Bitmap;

import rs.lib.mp.Logger;
import core.lib.texture.ChannelTexture;
import core.lib.texture.RgbaTexture;

public class TextureUtil {
	static {
		// Runs once when the class initializes. If the library is missing, the class fails to load
		// and no method here is usable.
		System.loadLibrary("textureutil");
	}

	/**
	 * The native routines work on arrays the caller allocates; the channel extractors write into
	 * an output array sized one byte per pixel.
	 */
	public native static void	convert_argb_to_rgba(int[] src_argb, int blend_color);
	public native static void	get_alpha_channel(int[] argbPixels, byte[] alphaPixels);
	public native static void	get_red_channel(int[] argbPixels, byte[] redPixels);
	
	/**
	 * Uses 0xffffff as the blend color passed to the native conversion.
	 */
	public static RgbaTexture	createTexture(Bitmap bitmap, String debugName) {
		return createRgbaTexture(bitmap, debugName, 0xffffff);
	}
	
	public static RgbaTexture createRgbaTexture(Bitmap bitmap, String debugName, int blendColor) {
		// One int per pixel, filled row by row from the whole bitmap.
		int[] pixels = getArgbPixels(bitmap);

		long ti = System.currentTimeMillis();
		convert_argb_to_rgba(pixels, blendColor);
		long fin = System.currentTimeMillis();
		// Elapsed milliseconds become seconds: 750 ms gives 0.75. That exceeds 0.5, so it is
		// logged, and the report text is "0.0" because Math.floor rounds it down.
		float t = (fin - ti) / 1000f;
		// Report conversions that take longer than half a second
		if (t > 0.5) {
			Logger.log("convertARGB_8888toRGBA_8888(), width=" + bitmap.getWidth() + ", height=" + bitmap.getHeight() + ", " + t + "s");
			Logger.report("argb-rgba pause", "" + Math.floor(t));
		}
		
		// The pixel array handed over is the one the native call just processed.
		return RgbaTexture.fromPixels(pixels, bitmap.getWidth(), bitmap.getHeight(), debugName);
	}	
	
	public static ChannelTexture createChannelTexture(Bitmap bitmap, int channel, String debugName) {
		byte[] pixels = null;
		// Channel ids are compared with the public static fields, so callers must pass
		// alphaChannel or redChannel.
		if (channel == alphaChannel) {
			pixels = getAlphaChannel(bitmap);
		}
		else if (channel == redChannel) {
			pixels = getRedChannel(bitmap);					
		}
		else {
			// Any other id, such as 3, throws before any pixels are read.
			throw new RuntimeException("Unexpected channel id=" + channel);
		}
		return ChannelTexture.fromBytes(pixels,  bitmap.getWidth(), bitmap.getHeight(), debugName);
	}
	
	public static int[] getArgbPixels(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// For a 4x3 bitmap this holds 12 ints.
		int[] pixels = new int[width * height];		
		// Offset 0 and a stride equal to the width pack rows with no gaps, covering the whole
		// bitmap.
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		return pixels;
	}
	
	public static byte[] getAlphaChannel(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] argbPixels = new int[width * height];
		
		bitmap.getPixels(argbPixels, 0, width, 0, 0, width, height);
		// One output byte per source pixel, which the native call fills with that pixel's alpha.
		byte[] alphaPixels = new byte[width * height];
		
		get_alpha_channel(argbPixels, alphaPixels);
		return alphaPixels;
	}
	
	public static byte[] getRedChannel(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] argbPixels = new int[width * height];
		
		bitmap.getPixels(argbPixels, 0, width, 0, 0, width, height);
		// Sized like the alpha case; the native call fills one red byte per pixel.
		byte[] pixels = new byte[width * height];
		
		get_red_channel(argbPixels, pixels);
		return pixels;
	}

	
	/**
	 * The ids are 1 for alpha and 2 for red, as createChannelTexture expects.
	 */
	public static int alphaChannel = 1;
	public static int redChannel = 2;
}
