package cn.finalteam.galleryfinal;

import android.graphics.Color;

/**
 * Stand-in for GalleryFinal's theme. The picker paints its title bar with the title bar colour and
 * marks picked rows with the check colour; the other values (icons, button colours) are accepted
 * and ignored.
 */
public class ThemeConfig {

    final int titleBarBgColor;
    final int checkSelectedColor;

    private ThemeConfig(Builder builder) {
        titleBarBgColor = builder.titleBarBgColor;
        checkSelectedColor = builder.checkSelectedColor;
    }

    public static class Builder {
        private int titleBarBgColor = Color.DKGRAY;
        private int checkSelectedColor = Color.LTGRAY;

        public Builder setTitleBarBgColor(int color) {
            titleBarBgColor = color;
            return this;
        }

        public Builder setCheckSelectedColor(int color) {
            checkSelectedColor = color;
            return this;
        }

        public Builder setFabNornalColor(int color) {
            return this;
        }

        public Builder setFabPressedColor(int color) {
            return this;
        }

        public Builder setIconBack(int resId) {
            return this;
        }

        public Builder setTitleBarTextColor(int color) {
            return this;
        }

        public Builder setIconFolderArrow(int resId) {
            return this;
        }

        public ThemeConfig build() {
            return new ThemeConfig(this);
        }
    }
}
