package com.welnemex.tingtingnotes;

public final class R {
    private R() {}

    public static final class color {
        public static int colorPrimary = 2131099702;
        public static int colorPrimaryDark = 2131099703;
        public static int iconBackground = 2131099779;
        public static int splashscreen_background = 2131100272;

        private color() {}
    }

    public static final class drawable {
        public static int assets_images_ai_summary_placeholder = 2131230862;
        public static int assets_images_blue_background = 2131230863;
        public static int assets_images_brand = 2131230864;
        public static int assets_images_comment = 2131230865;
        public static int assets_images_goodcomment = 2131230866;
        public static int assets_images_guide_step1 = 2131230867;
        public static int assets_images_guide_step2 = 2131230868;
        public static int assets_images_guide_step3 = 2131230869;
        public static int assets_images_guide_step4 = 2131230870;
        public static int assets_images_guideman = 2131230871;
        public static int assets_images_guideman2 = 2131230872;
        public static int assets_images_ic_album = 2131230873;
        public static int assets_images_ic_folder = 2131230874;
        public static int assets_images_ic_third_part = 2131230875;
        public static int assets_images_icon = 2131230876;
        public static int assets_images_icon_round = 2131230877;
        public static int assets_images_loading_icon = 2131230878;
        public static int assets_images_overview_placeholder = 2131230879;
        public static int assets_images_pause = 2131230880;
        public static int assets_images_payment_banner1 = 2131230881;
        public static int assets_images_payment_banner2 = 2131230882;
        public static int assets_images_payment_banner3 = 2131230883;
        public static int assets_images_payment_banner4 = 2131230884;
        public static int assets_images_payment_entrance = 2131230885;
        public static int assets_images_paymenttop = 2131230886;
        public static int assets_images_picture_in_picture = 2131230887;
        public static int assets_images_profile_background2 = 2131230888;
        public static int assets_images_purple_background = 2131230889;
        public static int assets_images_robot1 = 2131230890;
        public static int assets_images_robot2 = 2131230891;
        public static int assets_images_settings = 2131230892;
        public static int assets_images_transcription_placeholder = 2131230893;
        public static int ic_launcher_background = 2131231041;
        public static int nav_back = 2131231083;
        public static int node_modules_exporouter_assets_error = 2131231085;
        public static int node_modules_exporouter_assets_file = 2131231086;
        public static int node_modules_exporouter_assets_forward = 2131231087;
        public static int node_modules_exporouter_assets_pkg = 2131231088;
        public static int node_modules_exporouter_assets_sitemap = 2131231089;
        public static int node_modules_exporouter_assets_unmatched = 2131231090;
        public static int node_modules_reactnativeelementdropdown_src_assets_close = 2131231091;
        public static int node_modules_reactnativeelementdropdown_src_assets_down = 2131231092;
        public static int node_modules_reactnavigation_elements_lib_module_assets_backicon = 2131231093;
        public static int node_modules_reactnavigation_elements_lib_module_assets_backiconmask = 2131231094;
        public static int node_modules_reactnavigation_elements_lib_module_assets_clearicon = 2131231095;
        public static int node_modules_reactnavigation_elements_lib_module_assets_closeicon = 2131231096;
        public static int node_modules_reactnavigation_elements_lib_module_assets_searchicon = 2131231097;
        public static int onepass_btn_bg = 2131231111;
        public static int onepass_logo = 2131231112;
        public static int rn_edit_text_material = 2131231120;
        public static int splashscreen_logo = 2131231122;

        private drawable() {}
    }

    public static final class integer {
        public static int react_native_dev_server_port = 2131427383;

        private integer() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131689472;
        public static int ic_launcher_foreground = 2131689473;

        private mipmap() {}
    }

    public static final class raw {
        public static int assets_html_captcha = 2131820544;
        public static int assets_html_captcha_en = 2131820545;
        public static int assets_sounds_correct = 2131820546;
        public static int assets_sounds_end = 2131820547;
        public static int assets_sounds_start = 2131820548;
        public static int assets_sounds_testvoice = 2131820549;
        public static int assets_videos_interviewinto480p = 2131820550;
        public static int assets_videos_interviewinto480p_en = 2131820551;
        public static int assets_videos_old_interviewinto480p = 2131820552;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_antdesign = 2131820555;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_entypo = 2131820556;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_evilicons = 2131820557;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_feather = 2131820558;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome = 2131820559;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_brands = 2131820560;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_regular = 2131820561;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_solid = 2131820562;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_brands = 2131820563;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_regular = 2131820564;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_solid = 2131820565;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontisto = 2131820566;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_foundation = 2131820567;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_ionicons = 2131820568;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_materialcommunityicons = 2131820569;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_materialicons = 2131820570;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_octicons = 2131820571;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_simplelineicons = 2131820572;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_zocial = 2131820573;

        private raw() {}
    }

    public static final class string {
        public static int app_name = 2131886111;

        private string() {}
    }

    public static final class style {
        public static int AppTheme = 2131951626;
        public static int ResetEditText = 2131951973;
        public static int Theme_App_SplashScreen = 2131952180;

        private style() {}
    }
}
