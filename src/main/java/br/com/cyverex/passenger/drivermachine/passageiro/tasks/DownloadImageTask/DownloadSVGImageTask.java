/*
 * Downloads an SVG from a URL on a background thread and shows it in an ImageView. doInBackground
 * keeps the params array in a field and parses the stream. onPostExecute then runs on the UI
 * thread and reads the first params entry again to resize and recolour the SVG. It renders the
 * result to a PictureDrawable and sets it on the ImageView.
 */
package br.com.cyverex.passenger.drivermachine.passageiro.tasks.DownloadImageTask;

import android.content.Context;
import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.caverock.androidsvg.RenderOptions;
import com.caverock.androidsvg.SVG;

import java.io.InputStream;
import java.net.URL;

public class DownloadSVGImageTask extends AsyncTask<DownloadSVGImageTaskParams, Void, SVG> {
    ImageView bmImage;
    Context ctx;
    DownloadSVGImageTaskParams[] params;

    public DownloadSVGImageTask(Context ctx, ImageView bmImage) {
        this.ctx = ctx;
        this.bmImage = bmImage;
    }

    @Override
    protected SVG doInBackground(DownloadSVGImageTaskParams... urls) {
        // Stored so that onPostExecute can read the size and color; only the first entry is ever
        // used.
        this.params = urls;
        String urldisplay = urls[0].url;
        SVG svg;
        try {
            InputStream in = new URL(urldisplay).openStream();


            svg= SVG.getFromInputStream(in);

        } catch (Exception e) {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
            svg = null;
        }
        return svg;
    }

    @Override
    protected void onPostExecute(SVG svg) {
        if(svg != null) {
            // The size is overridden only when both width and height are given.
            if(this.params[0].width != null && this.params[0].height != null){
                svg.setDocumentWidth(this.params[0].width);
                svg.setDocumentHeight(this.params[0].height);
            }

            RenderOptions options = RenderOptions.create();

            if (this.params[0].color != null) {
                // Masking with 0xFFFFFF drops the alpha byte, so a color of 0xFF336699 becomes the
                // fill #336699.
                options = options.css(String.format("svg { fill: #%06X; }", this.params[0].color & 0xFFFFFF));
            }

            // Renders at the document size, truncated to whole pixels.
            Picture picture = svg.renderToPicture((int)svg.getDocumentWidth(), (int)svg.getDocumentHeight(), options);

            PictureDrawable pictureDrawable = new PictureDrawable(picture);
            bmImage.setImageDrawable(pictureDrawable);
        }
    }
}
