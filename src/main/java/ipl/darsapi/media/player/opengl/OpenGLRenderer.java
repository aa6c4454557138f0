/*
 * Draws decoded NV12 frames onto a GLTextureView by converting them on the CPU into one reused
 * ARGB bitmap and stretching it over the view's canvas. GLTextureView.setRenderer calls setView,
 * setVideoChanged sizes the buffers, and render then draws each frame. Until both have run, render
 * does nothing.
 */
package ipl.darsapi.media.player.opengl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Converts each NV12 frame (Y plane, then interleaved U/V) to RGB and draws it scaled to the
 * whole view.
 */
public class OpenGLRenderer implements GLTextureView.Renderer {

    public enum ColorFormat { NV12 }

    private GLTextureView view;
    private int width;
    private int height;
    private int[] argb;
    private Bitmap bitmap;

    @Override
    public void setView(GLTextureView view) {
        this.view = view;
    }

    public void setVideoChanged(int index, int width, int height, ColorFormat format) {
        this.width = width;
        this.height = height;
        // Buffers follow the frame size: 640x480 gives 307200 ints and a bitmap of the same size,
        // so a size change must come through here before frames of the new size.
        argb = new int[width * height];
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    public void render(byte[] yuv, int size) {
        // A short frame, or a view without a surface yet, draws nothing.
        if (view == null || bitmap == null || size < width * height * 3 / 2 || !view.isAvailable())
            return;

        // Chroma starts after the Y plane, and one U/V pair covers a 2x2 block, so row j reads
        // chroma row j/2 at even column i&~1. For a 4x4 frame, pixel (3,1) reads k = 16 + 0 + 2 =
        // 18, out of 24 bytes in all.
        int uv = width * height;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int y = yuv[j * width + i] & 0xFF;
                int k = uv + (j / 2) * width + (i & ~1);
                int u = (yuv[k] & 0xFF) - 128;
                int v = (yuv[k + 1] & 0xFF) - 128;
                // The coefficients turn full-range YUV into RGB; clamp keeps each channel in
                // 0..255 before packing.
                int r = clamp(y + (int) (1.402f * v));
                int g = clamp(y - (int) (0.344f * u + 0.714f * v));
                int b = clamp(y + (int) (1.772f * u));
                argb[j * width + i] = 0xFF000000 | (r << 16) | (g << 8) | b;
            }
        }
        bitmap.setPixels(argb, 0, width, 0, 0, width, height);

        Canvas canvas = view.lockCanvas();
        // lockCanvas gives null when the surface can't be drawn; the frame is then dropped.
        if (canvas == null)
            return;
        // A null source rect takes the whole bitmap and the destination is the whole canvas, so
        // the aspect ratio follows the view.
        canvas.drawBitmap(bitmap, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
        view.unlockCanvasAndPost(canvas);
    }

    private static int clamp(int c) {
        return c < 0 ? 0 : (c > 255 ? 255 : c);
    }
}
