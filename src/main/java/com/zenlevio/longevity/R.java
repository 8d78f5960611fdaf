package com.zenlevio.longevity;

public final class R {
    private R() {}

    public static final class drawable {
        public static int ic_launcher_foreground = 2131230836;

        private drawable() {}
    }

    public static final class color {
        public static int brand_primary = 2131099682;
        public static int ic_launcher_background = 2131099714;

        private color() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558401;

        private mipmap() {}
    }

    public static final class string {
        public static int company_legal_name = 2131624013;
        public static int company_number = 2131624014;
        public static int company_jurisdiction = 2131624012;
        public static int controller_contact_label = 2131624023;
        public static int contact_dpo = 2131624020;
        public static int dpo_label = 2131624039;
        public static int uk_label = 2131624247;
        public static int demographic_privacy_note = 2131624035;
        public static int login_label = 2131624092;
        public static int logout_label = 2131624094;
        public static int email_label = 2131624042;
        public static int password_label = 2131624170;
        public static int app_name = 2131623977;
        public static int sign_in_medical_account = 2131624213;
        public static int controller_login_footer = 2131624024;
        public static int privacy_policy_url = 2131624184;
        public static int privacy_label = 2131624182;
        public static int terms_url = 2131624230;
        public static int terms_label = 2131624228;
        public static int sign_in_sync = 2131624214;
        public static int patient_overview_title = 2131624172;
        public static int longevity_projection_title = 2131624095;
        public static int annual_offers = 2131623971;
        public static int discounts_offers = 2131624037;
        public static int partner_discount = 2131624169;
        public static int privacy_policy = 2131624183;
        public static int terms_of_use = 2131624229;
        public static int medical_disclaimer_short = 2131624152;
        public static int legal_doc_accuracy_title = 2131624079;
        public static int legal_doc_open_source_title = 2131624080;
        public static int capture_quality_label = 2131623989;
        public static int fidelity_label = 2131624062;
        public static int trust_microcopy = 2131624245;
        public static int soft_affiliation = 2131624215;
        public static int older_biologically = 2131624163;
        public static int younger_biologically = 2131624254;

        public static int wellness_estimate = 2131624251;
        public static int access_admin = 2131623963;
        public static int accuracy_label = 2131623964;
        public static int active_affiliates = 2131623965;
        public static int active_entitlements = 2131623966;
        public static int add_discount = 2131623967;
        public static int affiliate_code_optional = 2131623968;
        public static int affiliate_management = 2131623969;
        public static int app_lock_body = 2131623972;
        public static int app_lock_failed = 2131623973;
        public static int app_lock_subtitle = 2131623974;
        public static int app_lock_title = 2131623975;
        public static int app_lock_unlock = 2131623976;
        public static int biological_age_label = 2131623978;
        public static int biometric_analysis_complete = 2131623979;
        public static int biometric_required = 2131623980;
        public static int cancel_label = 2131623988;
        public static int chronological_label = 2131623990;
        public static int close_label = 2131623992;
        public static int consent_age = 2131624016;
        public static int consent_medical = 2131624017;
        public static int consent_privacy = 2131624018;
        public static int consent_terms = 2131624019;
        public static int continue_label = 2131624021;
        public static int continue_with = 2131624022;
        public static int creating_checkout = 2131624025;
        public static int crypto_checkout_subtitle = 2131624026;
        public static int current_active_tier = 2131624027;
        public static int current_tier_label = 2131624028;
        public static int delete_discount_body = 2131624032;
        public static int delete_discount_title = 2131624033;
        public static int delete_label = 2131624034;
        public static int discount_applied = 2131624036;
        public static int display_name_label = 2131624038;
        public static int edit_label = 2131624041;
        public static int encrypted_ui_active = 2131624043;
        public static int entitlements_active = 2131624044;
        public static int erase_data = 2131624045;
        public static int exit_test_mode = 2131624046;
        public static int export_data_label = 2131624047;
        public static int feature_affiliate_tools = 2131624048;
        public static int feature_basic_scan = 2131624049;
        public static int feature_bio_age = 2131624050;
        public static int feature_early_access = 2131624051;
        public static int feature_elite_protocols = 2131624052;
        public static int feature_flags_label = 2131624053;
        public static int feature_insights = 2131624054;
        public static int feature_locked = 2131624055;
        public static int feature_priority = 2131624056;
        public static int feature_protocols = 2131624057;
        public static int feature_research_export = 2131624058;
        public static int feature_trends = 2131624059;
        public static int feature_unlocked = 2131624060;
        public static int features_label = 2131624061;
        public static int free_tier_upgrade = 2131624070;
        public static int hide_details = 2131624074;
        public static int invalid_code = 2131624077;
        public static int last_analysis_label = 2131624078;
        public static int live_tester_override = 2131624090;
        public static int loading_patient = 2131624091;
        public static int login_owner_hint = 2131624093;
        public static int medical_standards_positioning = 2131624153;
        public static int membership_subtitle = 2131624154;
        public static int membership_title = 2131624155;
        public static int monthly_label = 2131624156;
        public static int not_now = 2131624158;
        public static int off_label = 2131624161;
        public static int offline_banner_message = 2131624162;
        public static int open_source_licenses = 2131624165;
        public static int owner_panel_locked = 2131624166;
        public static int owner_panel_title = 2131624167;
        public static int owner_panel_unlocked = 2131624168;
        public static int patient_go_to_login = 2131624171;
        public static int patient_retry_sign_in = 2131624173;
        public static int patient_sign_in_prompt = 2131624174;
        public static int patient_sync_data = 2131624175;
        public static int payment_crypto_desc = 2131624176;
        public static int payment_fiat_desc = 2131624177;
        public static int payment_methods_title = 2131624178;
        public static int payment_security_note = 2131624179;
        public static int payment_verified = 2131624180;
        public static int plan_label = 2131624181;
        public static int protocol_movement = 2131624185;
        public static int protocol_nutrition = 2131624186;
        public static int protocol_sleep = 2131624187;
        public static int protocol_stress = 2131624188;
        public static int protocol_vascular = 2131624189;
        public static int purge_complete = 2131624190;
        public static int purge_confirm_action = 2131624191;
        public static int purge_confirm_body = 2131624192;
        public static int purge_confirm_title = 2131624193;
        public static int purge_failed = 2131624194;
        public static int purge_remote_pending = 2131624195;
        public static int qa_badge_mock = 2131624196;
        public static int qa_badge_needs_fix = 2131624197;
        public static int qa_badge_working = 2131624198;
        public static int qa_check_anon = 2131624199;
        public static int qa_check_disclaimer = 2131624200;
        public static int qa_check_owner_scope = 2131624201;
        public static int qa_check_patient = 2131624202;
        public static int qa_feature_matrix_title = 2131624203;
        public static int qa_isolation_title = 2131624204;
        public static int qa_section_title = 2131624205;
        public static int qa_tier_experience = 2131624206;
        public static int refresh_patient = 2131624209;
        public static int revenue_projection = 2131624210;
        public static int source_label = 2131624216;
        public static int source_live = 2131624217;
        public static int source_offline_cache = 2131624218;
        public static int start_analysis = 2131624219;
        public static int start_bio_scan = 2131624220;
        public static int subscription_expired = 2131624222;
        public static int symmetry_label = 2131624224;
        public static int system_statistics = 2131624225;
        public static int test_instr_step1 = 2131624231;
        public static int test_instr_step2 = 2131624232;
        public static int test_instr_step3 = 2131624233;
        public static int test_instr_step4 = 2131624234;
        public static int test_instr_step5 = 2131624235;
        public static int test_instr_title = 2131624236;
        public static int tier_attributes = 2131624237;
        public static int tier_basic = 2131624238;
        public static int tier_elite = 2131624239;
        public static int tier_free = 2131624240;
        public static int tier_pro = 2131624241;
        public static int total_users = 2131624244;
        public static int uk_gdpr_trust = 2131624246;
        public static int verifying_payment = 2131624248;
        public static int view_plans = 2131624249;
        public static int view_plans_basic_pro = 2131624250;
        public static int yearly_label = 2131624252;
        public static int years_unit = 2131624253;
        public static int accuracy = 2131624255;
        public static int back_to_login = 2131624256;
        public static int consent_continue = 2131624257;
        public static int contact_controller = 2131624258;
        public static int cross_product_data = 2131624259;
        public static int dismiss = 2131624260;
        public static int entitlements = 2131624261;
        public static int export_data = 2131624262;
        public static int licenses = 2131624263;
        public static int nav_sign_in = 2131624264;
        public static int partner_code = 2131624265;
        public static int privacy = 2131624266;
        public static int refresh = 2131624267;
        public static int revoke_admin = 2131624268;
        public static int start_30_second_scan = 2131624269;
        public static int status_unauthenticated = 2131624270;
        public static int terms_medical = 2131624271;
        public static int upgrade_server_rules = 2131624272;

        private string() {}
    }

    public static final class style {
        public static int Theme_MedicalProjectName = 2131689741;

        private style() {}
    }

    public static final class xml {
        public static int network_security_config = 2131820544;

        private xml() {}
    }
}
