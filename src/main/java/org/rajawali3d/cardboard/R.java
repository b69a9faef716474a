package org.rajawali3d.cardboard;

public final class R {
    public static final class attr {
        public static final int antiAliasingType = 2130771968;
        public static final int bitsAlpha = 2130771969;
        public static final int bitsBlue = 2130771970;
        public static final int bitsDepth = 2130771971;
        public static final int bitsGreen = 2130771972;
        public static final int bitsRed = 2130771973;
        public static final int frameRate = 2130771974;
        public static final int isTransparent = 2130771975;
        public static final int multiSampleCount = 2130771977;
        public static final int renderMode = 2130771978;
    }

    public static final class id {
        public static final int RENDER_CONTINUOUS = 2131623951;
        public static final int RENDER_WHEN_DIRTY = 2131623952;
        public static final int coverage = 2131623949;
        public static final int multisample = 2131623950;
    }

    public static final class raw {
        public static final int blend_add_fragment_shader = 2131099649;
        public static final int blend_screen_fragment_shader = 2131099650;
        public static final int blur_fragment_shader = 2131099651;
        public static final int color_threshold_shader = 2131099652;
        public static final int copy_fragment_shader = 2131099653;
        public static final int fog_fragment_shader = 2131099654;
        public static final int grey_scale_fragment_shader = 2131099655;
        public static final int minimal_vertex_shader = 2131099657;
        public static final int sepia_fragment_shader = 2131099658;
        public static final int vignette_fragment_shader = 2131099659;
    }

    public static final class string {
        public static final int app_name = 2131165626;
    }

    public static final class styleable {
        public static final int[] RajawaliSurfaceView = {2130771968, 2130771969, 2130771970, 2130771971, 2130771972, 2130771973, 2130771974, 2130771975, 2130771977, 2130771978};
        public static final int RajawaliSurfaceView_antiAliasingType = 0;
        public static final int RajawaliSurfaceView_bitsAlpha = 1;
        public static final int RajawaliSurfaceView_bitsBlue = 2;
        public static final int RajawaliSurfaceView_bitsDepth = 3;
        public static final int RajawaliSurfaceView_bitsGreen = 4;
        public static final int RajawaliSurfaceView_bitsRed = 5;
        public static final int RajawaliSurfaceView_frameRate = 6;
        public static final int RajawaliSurfaceView_isTransparent = 7;
        public static final int RajawaliSurfaceView_multiSampleCount = 8;
        public static final int RajawaliSurfaceView_renderMode = 9;
        public static final int[] RajawaliTextureView = {2130771968, 2130771969, 2130771970, 2130771971, 2130771972, 2130771973, 2130771974, 2130771977, 2130771978};
        public static final int RajawaliTextureView_antiAliasingType = 0;
        public static final int RajawaliTextureView_bitsAlpha = 1;
        public static final int RajawaliTextureView_bitsBlue = 2;
        public static final int RajawaliTextureView_bitsDepth = 3;
        public static final int RajawaliTextureView_bitsGreen = 4;
        public static final int RajawaliTextureView_bitsRed = 5;
        public static final int RajawaliTextureView_frameRate = 6;
        public static final int RajawaliTextureView_multiSampleCount = 7;
        public static final int RajawaliTextureView_renderMode = 8;
    }
}
