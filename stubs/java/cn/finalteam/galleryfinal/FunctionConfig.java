package cn.finalteam.galleryfinal;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for GalleryFinal's function options. The stand-in picker only lists and picks files, so
 * camera, edit, crop, rotate and preview options are accepted and ignored; the filter keeps only
 * the files whose names end with one of the given extensions.
 */
public class FunctionConfig {

    private final List<String> filter;

    private FunctionConfig(List<String> filter) {
        this.filter = filter;
    }

    /** True when the file name passes the filter (no filter: every file). */
    boolean accepts(String fileName) {
        if (filter == null || filter.isEmpty()) {
            return true;
        }
        String name = fileName.toLowerCase();
        for (String ext : filter) {
            if (name.endsWith(ext.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    public static class Builder {
        private List<String> filter;

        public Builder setEnableCamera(boolean enable) {
            return this;
        }

        public Builder setEnableEdit(boolean enable) {
            return this;
        }

        public Builder setEnableCrop(boolean enable) {
            return this;
        }

        public Builder setEnableRotate(boolean enable) {
            return this;
        }

        public Builder setCropSquare(boolean square) {
            return this;
        }

        public Builder setEnablePreview(boolean enable) {
            return this;
        }

        public Builder setFilter(ArrayList<String> filter) {
            this.filter = filter;
            return this;
        }

        public FunctionConfig build() {
            return new FunctionConfig(filter);
        }
    }
}
