/*
 * Gathers picker settings in Builder, where build copies them into a CoreConfig whose fields
 * cannot change, putting in a default FunctionConfig when none was set; package-private getters
 * hand them back.
 */
package cn.finalteam.galleryfinal;

import android.content.Context;
import android.widget.AbsListView;

/**
 * Stand-in for GalleryFinal's core configuration: the context the picker starts from, the image
 * loader that draws its thumbnails, its theme, its function options and its scroll listener.
 */
public class CoreConfig {

    private final Context context;
    private final ImageLoader imageLoader;
    private final ThemeConfig themeConfig;
    private final FunctionConfig functionConfig;
    private final AbsListView.OnScrollListener pauseOnScrollListener;

    private CoreConfig(Builder builder) {
        context = builder.context;
        imageLoader = builder.imageLoader;
        themeConfig = builder.themeConfig;
        functionConfig = builder.functionConfig != null ? builder.functionConfig : new FunctionConfig.Builder().build();
        pauseOnScrollListener = builder.pauseOnScrollListener;
    }

    Context getContext() {
        return context;
    }

    ImageLoader getImageLoader() {
        return imageLoader;
    }

    ThemeConfig getThemeConfig() {
        return themeConfig;
    }

    FunctionConfig getFunctionConfig() {
        return functionConfig;
    }

    AbsListView.OnScrollListener getPauseOnScrollListener() {
        return pauseOnScrollListener;
    }

    public static class Builder {
        private final Context context;
        private final ImageLoader imageLoader;
        private final ThemeConfig themeConfig;
        private FunctionConfig functionConfig;
        private AbsListView.OnScrollListener pauseOnScrollListener;

        public Builder(Context context, ImageLoader imageLoader, ThemeConfig themeConfig) {
            this.context = context;
            this.imageLoader = imageLoader;
            this.themeConfig = themeConfig;
        }

        public Builder setFunctionConfig(FunctionConfig functionConfig) {
            this.functionConfig = functionConfig;
            return this;
        }

        public Builder setPauseOnScrollListener(AbsListView.OnScrollListener listener) {
            this.pauseOnScrollListener = listener;
            return this;
        }

        /** The stand-in's picker has no animations: accepted and ignored. */
        public Builder setNoAnimcation(boolean noAnimation) {
            return this;
        }

        public CoreConfig build() {
            return new CoreConfig(this);
        }
    }
}
