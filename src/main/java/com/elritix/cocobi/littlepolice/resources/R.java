package com.elritix.cocobi.littlepolice.resources;

/**
 * Wrapper class for the resources (R class)
 */
public final class R {

    private R()
    {
    }

    public static final class drawable
    {
        private drawable() { }
        public static final int push_icon = 2131165307;
    }

    public static final class string
    {
        private string() { }
        public static final int app_name = 2131623969;
    }

    public static final class style
    {
        private style() { }
        public static final int BaseUnityTheme = 2131689633;
        public static final int UnityThemeSelector = 2131689750;
        public static final int UnityThemeSelector_Translucent = 2131689751;

    }

    public static final class xml
    {
        private xml() { }
        public static final int network_security_config = 2131820545;
    }
}
