// Stand-in for the video engine's VideoRef (the video engine can't be had here): only the stream
// type that names a video resolution.
package com.ss.ttvideoengine.model;

public class VideoRef {
    public static final int TYPE_VIDEO = 0;
}
