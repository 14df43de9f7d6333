/*
 * A Picasso request handler that claims URIs with the video scheme, opens the URI's path with
 * MediaMetadataRetriever and returns one frame as a bitmap marked as loaded from disk, or null
 * when no frame can be decoded.
 */
package com.norsato.wastatussaver.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;

/**
 * Lets Picasso load "video:" + path as the video's thumbnail, a frame of the video.
 */
public class VideoRequestHandler extends RequestHandler {
    public static final String SCHEME_VIDEO = "video";

    @Override
    public boolean canHandleRequest(Request data) {
        return SCHEME_VIDEO.equals(data.uri.getScheme());
    }

    @Override
    public Result load(Request data, int networkPolicy) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // Only the path part of the URI is used, so "video:" followed by an absolute path maps
        // back to the file.
        retriever.setDataSource(data.uri.getPath());
        // With no time given the retriever chooses a representative frame.
        Bitmap thumbnail = retriever.getFrameAtTime();
        retriever.release();
        return thumbnail == null ? null : new Result(thumbnail, Picasso.LoadedFrom.DISK);
    }
}
