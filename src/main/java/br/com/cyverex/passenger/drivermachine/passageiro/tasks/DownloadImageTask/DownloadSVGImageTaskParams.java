/*
 * Carries the URL plus an optional width, height and fill color for DownloadSVGImageTask. A null
 * width or height keeps the SVG's own size, and a null color keeps its own colours.
 */
package br.com.cyverex.passenger.drivermachine.passageiro.tasks.DownloadImageTask;

public class DownloadSVGImageTaskParams {
    String url;
    Integer width;
    Integer height;
    Integer color;

    public DownloadSVGImageTaskParams(String url, Integer width, Integer height, Integer color) {
        this.url = url;
        this.height = height;
        this.width = width;
        this.color = color;
    }
    public DownloadSVGImageTaskParams(String url, Integer width, Integer height) {
        this(url, width, height, null);
    }
    DownloadSVGImageTaskParams(String url) {
        this(url, null, null, null);
    }
}
