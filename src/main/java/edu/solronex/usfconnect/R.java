package edu.solronex.usfconnect;

public final class R {

    private R() {
    }

    public static final class attr {
        public static final int column_padding = 2130903346;
        public static final int columns = 2130903347;
        public static final int fling_damping = 2130903518;
        public static final int overscroll = 2130903910;
        public static final int rubberband_factor = 2130903978;
        public static final int snap_spring = 2130904031;

        private attr() {
        }
    }

    public static final class bool {
        public static final int navigation_drawer_list_fitsSystemWindows = 2130968579;

        private bool() {
        }
    }

    public static final class color {
        public static final int black = 2131034145;
        public static final int colorPrimary = 2131034158;
        public static final int colorPrimaryDark = 2131034159;
        public static final int light_grey = 2131034219;
        public static final int notificationCountBackgroundColor = 2131034871;
        public static final int notificationCountBackgroundColorEmpty = 2131034872;
        public static final int notificationCountTextColor = 2131034873;
        public static final int notificationCountTextColorEmpty = 2131034874;
        public static final int purple_200 = 2131034885;
        public static final int purple_500 = 2131034886;
        public static final int purple_700 = 2131034887;
        public static final int secondary_text_default_material_dark = 2131034890;
        public static final int side_menu_color = 2131034894;
        public static final int stream_action_background_color = 2131034895;
        public static final int stream_list_background_color = 2131034896;
        public static final int stream_post_background_color = 2131034897;
        public static final int stream_refresh_color_1 = 2131034898;
        public static final int stream_refresh_color_2 = 2131034899;
        public static final int stream_refresh_color_3 = 2131034900;
        public static final int stream_refresh_color_4 = 2131034901;
        public static final int teal_200 = 2131034908;
        public static final int teal_700 = 2131034909;
        public static final int white = 2131034912;

        private color() {
        }
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131099729;
        public static final int activity_vertical_margin = 2131099730;
        public static final int image_thumbnail_size = 2131099804;
        public static final int navigation_drawer_list_layout_marginTop = 2131100424;
        public static final int navigation_drawer_width = 2131100425;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int action_button = 2131165303;
        public static final int action_button_divider = 2131165304;
        public static final int arrowdown = 2131165305;
        public static final int circle = 2131165316;
        public static final int comment_button = 2131165317;
        public static final int content_new = 2131165337;
        public static final int content_new_ = 2131165338;
        public static final int content_new_old = 2131165339;
        public static final int drawer_shadow = 2131165345;
        public static final int edit_text_login = 2131165346;
        public static final int edit_text_login_cursor = 2131165347;
        public static final int empty_photo = 2131165348;
        public static final int external_link = 2131165349;
        public static final int ic_action_collapse = 2131165352;
        public static final int ic_action_expand = 2131165353;
        public static final int ic_drawer = 2131165357;
        public static final int ic_launcher = 2131165359;
        public static final int ic_launcher_ = 2131165360;
        public static final int ic_launcher_old = 2131165361;
        public static final int ic_menu_camera = 2131165365;
        public static final int ic_menu_gallery = 2131165366;
        public static final int ic_menu_manage = 2131165367;
        public static final int ic_menu_send = 2131165368;
        public static final int ic_menu_share = 2131165369;
        public static final int ic_menu_slideshow = 2131165370;
        public static final int ic_usf_white = 2131165376;
        public static final int img_circle = 2131165377;
        public static final int img_loading = 2131165378;
        public static final int list_selector = 2131165379;
        public static final int login_bg = 2131165380;
        public static final int logo_usfconnect = 2131165381;
        public static final int menu_bg = 2131165403;
        public static final int menu_list_item_bg_normal = 2131165404;
        public static final int menu_list_item_bg_pressed = 2131165405;
        public static final int menu_list_selector = 2131165406;
        public static final int menu_perfil_bg = 2131165407;
        public static final int menu_perfil_bg_ = 2131165408;
        public static final int navigation_refresh = 2131165447;
        public static final int post_options = 2131165460;
        public static final int shape_notification = 2131165461;
        public static final int side_nav_bar = 2131165462;
        public static final int stream_comment = 2131165463;
        public static final int stream_empty_photo = 2131165464;
        public static final int stream_message_border = 2131165465;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action_notification = 2131230787;
        public static final int action_novo_post = 2131230788;
        public static final int action_settings = 2131230789;
        public static final int arrow_down = 2131230806;
        public static final int btn_change_profile = 2131230824;
        public static final int button1 = 2131230825;
        public static final int change_profile_dialog_title_text = 2131230839;
        public static final int chosen_account_view = 2131230842;
        public static final int cmdComment = 2131230850;
        public static final int cmd_comment = 2131230851;
        public static final int cmd_novo_comentario = 2131230852;
        public static final int cmd_post_options = 2131230853;
        public static final int cmd_tentar_novamente = 2131230854;
        public static final int comentario_sublayout = 2131230856;
        public static final int comentarios_webview = 2131230857;
        public static final int content_container = 2131230864;
        public static final int content_main = 2131230865;
        public static final int dlg_switch_txt_matricula = 2131230897;
        public static final int dlg_switch_txt_nome = 2131230898;
        public static final int dlg_switch_unidade = 2131230899;
        public static final int drawer_layout = 2131230908;
        public static final int email = 2131230917;
        public static final int grupos_layout = 2131230951;
        public static final int icon_collapse = 2131230959;
        public static final int icon_expand = 2131230960;
        public static final int image_logo = 2131230967;
        public static final int img_header = 2131230968;
        public static final int img_novo_comentario = 2131230969;
        public static final int item_menu_icon = 2131230977;
        public static final int item_menu_label = 2131230978;
        public static final int item_menu_perfil_foto = 2131230979;
        public static final int item_menu_perfil_nome = 2131230980;
        public static final int item_menu_perfil_subtitulo = 2131230981;
        public static final int item_menu_perfil_subtitulo2 = 2131230982;
        public static final int item_menu_selected_bar = 2131230983;
        public static final int item_webview_refresh = 2131230985;
        public static final int login = 2131230999;
        public static final int login_form = 2131231000;
        public static final int login_status = 2131231001;
        public static final int login_status_message = 2131231002;
        public static final int menu_forgot_password = 2131231029;
        public static final int multiColumnListStream = 2131231063;
        public static final int nav_view = 2131231065;
        public static final int navigation_menu = 2131231073;
        public static final int nonVideoLayout = 2131231079;
        public static final int notif_count = 2131231083;
        public static final int notificacoes_webview = 2131231084;
        public static final int password = 2131231114;
        public static final int post_description = 2131231123;
        public static final int post_img = 2131231124;
        public static final int post_img_description = 2131231125;
        public static final int post_layout_actions = 2131231126;
        public static final int post_layout_comments = 2131231127;
        public static final int post_subtitle = 2131231128;
        public static final int post_subtitulo2 = 2131231129;
        public static final int post_title = 2131231130;
        public static final int post_webview = 2131231131;
        public static final int profile_list = 2131231133;
        public static final int progress_container = 2131231135;
        public static final int progress_loading = 2131231137;
        public static final int progress_text = 2131231138;
        public static final int section_label = 2131231170;
        public static final int shape_my = 2131231174;
        public static final int sign_in_button = 2131231181;
        public static final int spinner_grupos = 2131231193;
        public static final int stream_listview = 2131231211;
        public static final int swipe_container = 2131231216;
        public static final int switch_login_status = 2131231217;
        public static final int textView1 = 2131231239;
        public static final int text_para_desc = 2131231243;
        public static final int toolbar = 2131231255;
        public static final int txt_comentario = 2131231267;
        public static final int txt_conectando = 2131231268;
        public static final int txt_header_matricula = 2131231269;
        public static final int txt_header_nome = 2131231270;
        public static final int txt_main = 2131231271;
        public static final int txt_novo_comentario = 2131231272;
        public static final int txt_version = 2131231273;
        public static final int videoLayout = 2131231280;
        public static final int webview = 2131231289;
        public static final int webview_progress = 2131231290;

        private id() {
        }
    }

    public static final class integer {
        public static final int customImeActionId = 2131296262;

        private integer() {
        }
    }

    public static final class layout {
        public static final int activity_html = 2131427356;
        public static final int activity_login = 2131427357;
        public static final int activity_main = 2131427358;
        public static final int activity_start = 2131427359;
        public static final int app_bar_main = 2131427360;
        public static final int change_profile_dialog = 2131427361;
        public static final int change_profile_dialog_item = 2131427362;
        public static final int change_profile_dialog_title = 2131427363;
        public static final int content_main = 2131427364;
        public static final int fragment_main = 2131427381;
        public static final int fragment_navigation_drawer = 2131427382;
        public static final int fragment_progress = 2131427383;
        public static final int list_item_linear_layout = 2131427384;
        public static final int menu_item_default = 2131427404;
        public static final int menu_item_perfil = 2131427405;
        public static final int menu_item_sub = 2131427406;
        public static final int nav_header_main = 2131427439;
        public static final int notificacoes = 2131427440;
        public static final int notification_count_button = 2131427443;
        public static final int novo_post = 2131427448;
        public static final int stream_action_button = 2131427452;
        public static final int stream_comentarios = 2131427453;
        public static final int stream_empty_post = 2131427454;
        public static final int stream_list = 2131427455;
        public static final int stream_post = 2131427456;
        public static final int stream_type = 2131427457;
        public static final int stream_webview = 2131427458;
        public static final int teste = 2131427460;
        public static final int teste_relative = 2131427461;
        public static final int view_loading_video = 2131427462;

        private layout() {
        }
    }

    public static final class menu {
        public static final int activity_html = 2131558400;
        public static final int activity_login = 2131558401;
        public static final int global = 2131558402;
        public static final int main = 2131558403;
        public static final int stream = 2131558404;

        private menu() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131623936;
        public static final int ic_launcher_ = 2131623937;
        public static final int ic_launcher_old = 2131623938;

        private mipmap() {
        }
    }

    public static final class string {
        public static final int action_example = 2131820571;
        public static final int action_notificacoes = 2131820572;
        public static final int action_novo_post = 2131820573;
        public static final int action_refresh = 2131820574;
        public static final int action_settings = 2131820575;
        public static final int action_sign_in_register = 2131820576;
        public static final int action_sign_in_short = 2131820577;
        public static final int app_name = 2131820579;
        public static final int default_web_client_id = 2131820609;
        public static final int error_field_required = 2131820611;
        public static final int error_incorrect_password = 2131820613;
        public static final int error_invalid_email = 2131820614;
        public static final int error_invalid_password = 2131820615;
        public static final int firebase_database_url = 2131820620;
        public static final int gcm_defaultSenderId = 2131820621;
        public static final int google_api_key = 2131820622;
        public static final int google_app_id = 2131820623;
        public static final int google_crash_reporting_api_key = 2131820624;
        public static final int google_storage_bucket = 2131820625;
        public static final int host_api = 2131820627;
        public static final int login_progress_signing_in = 2131820630;
        public static final int menu_forgot_password = 2131820669;
        public static final int navigation_drawer_close = 2131820732;
        public static final int navigation_drawer_open = 2131820733;
        public static final int ok = 2131820734;
        public static final int project_id = 2131820740;
        public static final int prompt_email = 2131820741;
        public static final int prompt_password = 2131820742;
        public static final int publicar = 2131820743;
        public static final int title_section1 = 2131820751;
        public static final int title_section2 = 2131820752;
        public static final int title_section3 = 2131820753;

        private string() {
        }
    }

    public static final class style {
        public static final int AppBaseTheme = 2131886091;
        public static final int AppTheme = 2131886092;
        public static final int AppTheme_ActionBarColor = 2131886093;
        public static final int AppTheme_AppBarOverlay = 2131886094;
        public static final int AppTheme_NoActionBar = 2131886095;
        public static final int AppTheme_PopupOverlay = 2131886096;
        public static final int Dialog = 2131886376;
        public static final int DialogWindowTitle = 2131886377;
        public static final int LoginFormContainer = 2131886378;
        public static final int MyOwnDialogTitle = 2131886399;
        public static final int Theme_USFonnect = 2131886715;
        public static final int TranslucentActionBar = 2131886830;
        public static final int TranslucentActionBarTitleTextStyle = 2131886831;
        public static final int action_button = 2131887209;
        public static final int html_activity = 2131887210;
        public static final int main_container_layout = 2131887211;
        public static final int main_drawer_layout = 2131887212;
        public static final int navigation_drawer_list = 2131887213;

        private style() {
        }
    }

    public static final class styleable {
        public static final int ColumnListView_column_padding = 0;
        public static final int ColumnListView_columns = 1;
        public static final int ColumnListView_fling_damping = 2;
        public static final int ColumnListView_overscroll = 3;
        public static final int ColumnListView_rubberband_factor = 4;
        public static final int ColumnListView_snap_spring = 5;
        public static final int MultiSpinner_android_entries = 0;
        public static final int[] ColumnListView = {2130903346, 2130903347, 2130903518, 2130903910, 2130903978, 2130904031};
        public static final int[] MultiSpinner = {16842930};

        private styleable() {
        }
    }

    public static final class xml {
        public static final int network_security_config = 2132017152;

        private xml() {
        }
    }
}
