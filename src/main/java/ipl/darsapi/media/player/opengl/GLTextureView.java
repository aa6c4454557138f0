package ipl.darsapi.media.player.opengl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * A TextureView whose renderer draws the frames it is given onto the view's surface.
 */
public class GLTextureView extends TextureView {

    public interface Renderer {
        void setView(GLTextureView view);
    }

    private Renderer renderer;

    public GLTextureView(Context context) {
        super(context);
    }

    public GLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRenderer(Renderer renderer) {
        this.renderer = renderer;
        renderer.setView(this);
    }

    public Renderer getRenderer() {
        return renderer;
    }
}
