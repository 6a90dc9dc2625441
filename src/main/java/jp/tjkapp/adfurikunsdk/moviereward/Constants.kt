/*
 * Holds the SDK's fixed values as compile-time constants. They cover timing intervals, retry and
 * size limits, preference file and key names, numeric type codes for movie and banner formats,
 * network name and key strings, replacement tokens, result and information labels, and fully
 * qualified class names. Nothing here runs or keeps state; every value is a const val in one
 * companion object, read as Constants.NAME. Because const val values are copied into the code that
 * reads them when that code is compiled, a change here only reaches a caller after that caller is
 * recompiled. Units are not uniform: most durations are Long milliseconds, but
 * DEFAULT_ADNW_TIMEOUT (3) and MIN_NEXT_LOAD_INTERVAL (60) are plain Ints whose comments speak of
 * seconds and minutes, so they must not be mixed with the millisecond values.
 */
package jp.tjkapp.adfurikunsdk.moviereward

/**
 * The class has no members of its own and only scopes the companion, so an instance would carry
 * nothing.
 */
class Constants {
    companion object {
        const val TAG = "adfurikun"

        const val ADFURIKUN_VERSION = "3.12.0"

        const val DEFAULT_BG_COLOR = "ffffff"
        /**
         * DEFAULT_LOCALE has the same value as LOCALE_EN, so a value that fell back to the default
         * compares equal to English.
         */
        const val DEFAULT_LOCALE = "en"

        const val LOCALE_JA = "ja"
        const val LOCALE_EN = "en"

        const val ADFURIKUN_FOLDER = "/adfurikun/"
        const val FILLER_FILE = "filler.html"
        const val ENCODE_CHARSET = "UTF-8"

        /**
         * Here 0 means check and 1 means no check, the reverse of the ENABLE_/DISABLE_ pairs
         * further down, where 1 means on.
         */
        const val AD_CHECK = 0
        const val NO_AD_CHECK = 1

        /**
         * The load modes start at 1, so 0 matches neither AUTO_LOAD nor PASSIVE_LOAD.
         */
        const val AUTO_LOAD = 1
        const val PASSIVE_LOAD = 2

        // 60秒経ったら自動ロード
        const val DEFAULT_RETURN_DURING_LOADING_TIME = 1000L * 60

        // 2秒経ったら広告を閉じる
        const val DEFAULT_UI_HIERARCHY_CLOSING_TIMING = 1000L * 2

        // 3秒経っても広告返し始めなければ次のネットワークにする
        const val DEFAULT_ADNW_TIMEOUT = 3

        // 1秒間隔でタイマースレッド起動
        const val DEFAULT_VIMP_TIMER_INTERVAL = 1000L

        // 1秒経過で表示回復とする
        const val DEFAULT_VIMP_DISPLAY_TIME = DEFAULT_VIMP_TIMER_INTERVAL

        // ピクセルの表示が50パーセント以上なら表示中判定
        const val DEFAULT_VIMP_PIXEL_RATE = 50
        /**
         * Holds the same value as PREPARE_MAX_NUM, but the two are separate names, so changing one
         * leaves the other at 2.
         */
        const val DEFAULT_PRE_INIT_NUM = 2

        // 失敗後リトライインターバル1分
        const val DEFAULT_LOAD_FAILED_RETRY_INTERVAL = (60 * 1000).toLong()

        /**
         * The levels run backwards: ALL is the smallest number (1) and LOW the largest (3). A test
         * written as level >= EVENT_LEVEL_MEDIUM therefore matches MEDIUM and LOW but not ALL.
         */
        const val EVENT_LEVEL_LOW = 3
        const val EVENT_LEVEL_MEDIUM = 2
        const val EVENT_LEVEL_ALL = 1
        const val EVENT_BODY_UNCOMPRESSED = 0       // リクエストボディ無圧縮
        const val EVENT_BODY_GZIP = 1               // リクエストボディgzip圧縮

        // tracking_id関連
        const val TRACKING_ID_MAX_KEY_NUM = 10
        /**
         * Tracking-id limits are 10 keys, with each key at most length 50 and each value at most
         * length 100. The custom-parameter limits below share both length caps but allow 50 keys.
         */
        const val TRACKING_ID_MAX_KEY_LENGTH = 50
        const val TRACKING_ID_MAX_VALUE_LENGTH = 100

        // カスタムパラメータ関連
        const val CUSTOM_MAX_KEY_NUM = 50
        const val CUSTOM_MAX_KEY_LENGTH = 50
        const val CUSTOM_MAX_VALUE_LENGTH = 100

        const val PREF_FILE = "adfurikun_adpref.dat"
        const val GETINFO_FILE = "adfurikun_getinfo.dat"

        const val PREF_KEY_SESSION_ID = "session_id"
        const val PREF_KEY_ADNW_STATE = "adnw_state"
        const val PREF_KEY_TEST_MODE = "test_mode"
        /**
         * This is the only preference key ending in an underscore, so joining text after it gives
         * one key per suffix; for example "ad_last_time_" + "abc" gives "ad_last_time_abc".
         */
        const val PREF_KEY_AD_LAST_TIME = "ad_last_time_"
        const val PREF_KEY_SEVERE_EVENT_URL = "severe_event_url"
        const val PREF_KEY_ADF_CRASH_FLG = "adf_crash_flg"
        const val PREF_KEY_ADF_PLAYED_POINT_CACHE = "adf_played_point_cache"
        const val PREF_KEY_ADF_TRACKING_ID = "adf_tracking_id"
        const val PREF_KEY_ADF_AUTO_LOAD_MODE_CACHE = "adf_auto_load_mode_cache"
        const val PREF_KEY_INHOUSE_AD_FREQUENCY = "inhouse_ad_frequency"
        const val PREF_KEY_INHOUSE_AD_USER_AD_ID_SET = "inhouse_ad_user_ad_id_set"
        const val PREF_KEY_INHOUSE_AD_LAST_IMP_DATE = "inhouse_ad_last_imp_date"

        // テストモード
        const val PREF_TEST_MODE_TEST = 0
        /**
         * The no-setting value -1 lies outside the two real modes, so it cannot be mistaken for
         * test (0) or product (1).
         */
        const val PREF_TEST_MODE_PRODUCT = 1
        const val PREF_TEST_MODE_NO_SETTING = -1

        // 動画の種類が不明
        const val MOVIE_TYPE_UNKNOWN = -1

        // キャプチャタイミング
        const val CAPTURE_TIMING_BEFORE_PLAYING = "before playing"
        /**
         * These labels are free text with spaces. The last one holds "after closing" although its
         * name says AFTER_PLAYING, so compare against the constant and do not rebuild the text
         * from the name.
         */
        const val CAPTURE_TIMING_PLAYING = "playing"
        const val CAPTURE_TIMING_AFTER_PLAYING = "after closing"

        // 動画の種類
        const val MOVIE_REWARD_TYPE = 12
        /**
         * The movie type codes 12, 14 and 15 are not contiguous, and 13 is not assigned here.
         * Unknown is -1, which none of them can equal.
         */
        const val MOVIE_INTER_TYPE = 14
        const val MOVIE_NATIVE_TYPE = 15

/////////////////////////////////////////////////////////////
        // バナーの種類

        const val WALL_TYPE_NONE = 0

        // 判別不能時のダミー値
        const val BANNER_KIND_UNKNOWN = -1

        // 旧バナーのみ
        const val BANNER_OLD_TYPE = 0

        // 新バナーのみ
        const val BANNER_NEW_TYPE = 21

        // ミドルバナー
        const val BANNER_RECTANGLE_MID_TYPE = 7

        // インターステージ
        const val BANNER_INTER_OLD_TYPE = 9

        /**
         * Each format uses a different code for its old and new variant: inter is 9 and 23,
         * rectangle is 17 and 26. BANNER_OLD_TYPE is 0, the same value as WALL_TYPE_NONE, so a
         * bare 0 compares equal to both.
         */
        const val BANNER_INTER_NEW_TYPE = 23
        const val BANNER_NATIVE_TYPE = 24
        const val BANNER_RECTANGLE_OLD_TYPE = 17
        const val BANNER_RECTANGLE_NEW_TYPE = 26

        /**
         * JS_TAG_PREFIX "8", BANNER_TAG_PREFIX "1" and OWN_COMPANY_AD_TAG_PREFIX "9" are
         * one-character strings. Every network key below starts with "6" except
         * OWN_COMPANY_ADS_KEY, which starts with "9" like its prefix.
         */
        const val JS_TAG_PREFIX = "8"
        /**
         * JS_TAG_NAME and JS_TAG_KEY hold the same text, so they compare equal even though they
         * are separate names.
         */
        const val JS_TAG_NAME = "Banner"
        const val JS_TAG_KEY = "Banner"

        const val LIGHT_DEFULAT = 0
        const val LIGHT_NATIVE = 1

/////////////////////////////////////////////////////////////
        // タグ関係

        // 動画広告
        const val ADCOLONY_NAME = "AdColony"
        /**
         * These display names are mixed-case labels, some containing spaces, and are kept apart
         * from the numeric key strings below. String equality against them is case-sensitive, so
         * "admob" would not match.
         */
        const val ADCORSA_NAME = "Adcorsa"
        const val ADMOB_NAME = "AdMob"
        const val GAM_NAME = "Google Ads Manager"
        const val AMOAD_NAME = "AMoAd"
        const val APPLOVIN_NAME = "Applovin"
        const val FAN_NAME = "Facebook Audience Networks"
        const val FIVE_NAME = "Five"
        const val FIVE_CUSTOM_NAME = "Five Custom"
        const val MAIO_NAME = "Maio"
        const val MOPUB_NAME = "MoPub"
        const val NEND_NAME = "Nend"
        const val TAPJOY_NAME = "Tapjoy"
        const val UNITYADS_NAME = "UnityAds"
        const val VUNGLE_NAME = "Vungle"
        const val PANGLE_NAME = "Pangle"

        // バナー・独自システム
        const val APA_NAME = "Adfurikun Premium Ads"
        const val OWN_COMPANY_ADS_NAME = "Own Company Ads"

        // 動画広告（旧バナー）
        const val ADCOLONY_KEY = "6002"
        /**
         * The keys are digit strings, not numbers, so "6002" never equals the Int 6002. Every key
         * string in this file differs from every other one, so a key value maps back to exactly
         * one constant.
         */
        const val ADCORSA_KEY = "6998"
        const val ADMOB_KEY = "6019"
        const val AMOAD_KEY = "6010"
        const val APPLOVIN_KEY = "6000"
        const val FAN_KEY = "6016"
        const val FIVE_KEY = "6008"
        const val MAIO_KEY = "6004"
        const val MOPUB_KEY = "6020"
        const val NEND_KEY = "6009"
        const val TAPJOY_KEY = "6005"
        const val UNITYADS_KEY = "6001"
        const val VUNGLE_KEY = "6006"
        const val PANGLE_KEY = "6017"
        const val FIVE_CUSTOM_KEY = "6018"
        const val GAM_KEY = "6060"

        // 動画広告（新バナー）
        const val ADCORSA_KEY2 = "6050"
        /**
         * The extra keys come in runs of consecutive codes per network, and the number on the name
         * rises with the code. For example, KEY2 to KEY6 map to 6011 to 6015, and another run maps
         * to 6100, 6101 and 6102.
         */
        const val ADCORSA_KEY3 = "6051"
        const val APPLOVIN_KEY2 = "6011"
        const val APPLOVIN_KEY3 = "6012"
        const val APPLOVIN_KEY4 = "6013"
        const val APPLOVIN_KEY5 = "6014"
        const val APPLOVIN_KEY6 = "6015"
        const val FAN_KEY2 = "6040"
        const val FAN_KEY3 = "6041"
        const val MAIO_KEY2 = "6100"
        const val MAIO_KEY3 = "6101"
        const val MAIO_KEY4 = "6102"
        const val FIVE_KEY2 = "6070"
        const val FIVE_KEY3 = "6071"
        const val FIVE_KEY4 = "6072"
        const val NEND_KEY2 = "6080"
        const val NEND_KEY3 = "6081"
        const val NEND_KEY4 = "6082"
        const val PANGLE_KEY2 = "6090"
        const val PANGLE_KEY3 = "6091"
        const val PANGLE_KEY4 = "6092"
        const val UNITYADS_KEY2 = "6030"
        const val UNITYADS_KEY3 = "6031"

        // バナー・独自システム
        const val OWN_COMPANY_ADS_KEY = "9998"
        const val APA_KEY = "6999"

        // 置換用文字列
        const val REPLACE_IDFA = "[ADF_IDFA]"
        /**
         * Each ...2 variant is the percent-encoded form of the bracketed token above it, where %5B
         * is '[' and %5D is ']'. This lets the same token be found both in raw text and inside a
         * string that is already URL-encoded.
         */
        const val REPLACE_IDFA2 = "%5BADF_IDFA%5D"
        const val REPLACE_PACKAGE = "[ADF_PACKAGE]"
        const val REPLACE_PACKAGE2 = "%5BADF_PACKAGE%5D"

        // 独自動画TAGアクセス時のPrefix
        const val OWN_COMPANY_AD_TAG_PREFIX = "9"

        const val BANNER_TAG_PREFIX = "1"

        /**
         * SEND is 1 and NO_SEND is 0, so any other stored number matches neither.
         */
        const val SEND = 1
        const val NO_SEND = 0
        /**
         * MAX_RETRY_COUNT is a count, while MAX_RETRY_INTERVAL below is 60000 ms and
         * SETUP_WORKER_INTERVAL is 4000 ms. That means 15 worker intervals fit into one maximum
         * retry interval.
         */
        const val MAX_RETRY_COUNT = 10

        // 最大リトライ間隔1分
        const val MAX_RETRY_INTERVAL = (60 * 1000).toLong()

        // リトライワーカーは4秒毎実行
        const val SETUP_WORKER_INTERVAL = (4 * 1000).toLong()
        /**
         * These flag pairs, like the availability-check pair further down, use Int 1 for enable
         * and 0 for disable instead of Boolean, so a stored value other than 0 or 1 matches
         * neither constant.
         */
        const val ENABLE_INITIALIZE_CACHED_DATA = 1
        const val DISABLE_INITIALIZE_CACHED_DATA = 0
        const val ENABLE_GENERATE_MISSING_CALLBACK = 1
        const val DISABLE_GENERATE_MISSING_CALLBACK = 0
        const val ENABLE_CHECK_AD_VIEW = 1
        const val DISABLE_CHECK_AD_VIEW = 0
        const val ENABLE_SEND_RETRY_INFO = 1
        const val DISABLE_SEND_RETRY_INFO = 0
        /**
         * Mobile is 0 and Wi-Fi is 1; no value is set aside for "no connection".
         */
        const val CONNECTION_MOBILE = 0
        const val CONNECTION_WIFI = 1

        // 最低1分
        const val MIN_NEXT_LOAD_INTERVAL = 60

        // チェック間隔
        const val DEFAULT_CHECK_EXPIRED_INTERVAL = (15 * 60 * 1000).toLong()

        // 準備状態のチェック間隔（3秒）
        const val CHECK_PREPARE_INTERVAL = 3000L

        // リトライ間隔モード
        const val LOAD_FAILED_RETRY_MODE_FIXED = 1          // 固定
        /**
         * The retry modes are 1 for fixed and 2 for increasing, so 0 is not a mode.
         */
        const val LOAD_FAILED_RETRY_MODE_INCREASE = 2       // 増加

        // 可用性チェック
        const val ENABLE_AVAILABILITY_CHECK = 1
        const val DISABLE_AVAILABILITY_CHECK = 0

        /**
         * The result labels mix cases ("OK", "Cached", "background") and must be compared exactly
         * as written.
         */
        const val RESULT_OK = "OK"
        const val RESULT_NG = "NG"
        const val RESULT_CACHED = "Cached"
        const val RESULT_BACKGROUND = "background"
        const val RESULT_FOREGROUND = "foreground"
        const val RESULT_DISPLAYED_CLOSE_BUTTON = "displayed_close_button"

        /**
         * The error and information types are lower snake_case strings, and no two are equal, so
         * each label names one kind of report.
         */
        const val ERROR_TYPE_SUSPEND_ADNETWORK = "suspend_adnetwork"
        const val INFORMATION_TYPE_PLAYED_POINT = "played_point"     // 動画の再生ポイント
        const val INFORMATION_TYPE_PLAYED_INTERVAL = "played_interval" // 動画の再生に要した時間
        const val INFORMATION_TYPE_APPLICATION_STATE = "application_state"
        const val INFORMATION_TYPE_APPLICATION_LOG = "application_log"
        const val INFORMATION_TYPE_RESUME_ADNETWORK = "resume_adnetwork"
        const val INFORMATION_TYPE_EVENT_SEND_ERROR = "event_send_error"
        const val INFORMATION_TYPE_CHECK_ADNW_AFTER_GETINFO = "check_adnw_after_getinfo"
        const val INFORMATION_TYPE_IMAGE_REWARD_DOWNLOAD = "image_reward_download"
        const val INFORMATION_TYPE_IMAGE_REWARD_UI = "image_reward_ui"
        const val INFORMATION_TYPE_UI_HIERARCHY = "ui_hierarchy"
        const val INFORMATION_TYPE_ADCORSA_DOWNLOAD_SPEED = "adcorsa_download_speed"


        /**
         * The parameter keys are snake_case strings; PARAM_KEY_AD_MOB_PARAMETER holds only the
         * general word "parameter".
         */
        const val PARAM_KEY_IMAGE_URL = "image_url"
        const val PARAM_KEY_ALL_ZONES = "all_zones"
        const val PARAM_KEY_USER_AD_ID = "user_ad_id"
        const val PARAM_KEY_AD_MOB_PARAMETER = "parameter"

        // pre_initの最大値
        const val PREPARE_MAX_NUM = 2

        // pre_init時のリトライ回数
        const val PREPARE_MAX_RETRY_COUNT = 5

        const val APPLOVIN_META_NAME = "applovin.sdk.key"
        const val APPLOVIN_API_KEY = "YOUR_APPLOVIN_SDK_KEY"

        ////////////////////////////////////////////////////////////
        // ADNW初期化処理
        ////////////////////////////////////////////////////////////
        const val UNITYADS_LIBRARY = "com.unity3d.ads.UnityAds"
        /**
         * These are fully qualified class names held as plain strings, so this file compiles
         * without those libraries on the classpath. A misspelling here is therefore not caught at
         * compile time.
         */
        const val APPLOVIN_LIBRARY = "com.applovin.sdk.AppLovinSdk"
        const val FAN_LIBRARY = "com.facebook.ads.AdSettings"
        const val MAIO_LIBRARY = "jp.maio.sdk.android.MaioAds"
        const val NEND_LIBRARY = "net.nend.android.NendAdVideo"
        const val VUNGLE_LIBRARY = "com.vungle.warren.Vungle"
        const val TAPJOY_LIBRARY = "com.tapjoy.Tapjoy"
        const val MOPUB_LIBRARY = "com.mopub.common.MoPub"
        const val FIVE_LIBRARY = "com.five_corp.ad.FiveAd"
        const val FIVE_CUSTOM_LIBRARY = "com.five_corp.ad.FiveAdNative"

        const val GLOSSOMADS_LIBRARY = "com.glossomads.sdk.GlossomAds"
        const val ADCOLONY_LIBRARY = "com.adcolony.sdk.AdColony"
        const val AMOAD_LIBRARY = "com.amoad.AMoAdInterstitialVideo"

        const val ADMOB_LIBRARY_REWARD = "com.google.android.gms.ads.rewarded.RewardedAd"
        const val ADMOB_HIGH_LIBRARY_AD_VIEW = "com.google.android.gms.ads.admanager.AdManagerAdView"
        const val ADMOB_LOWER_LIBRARY_AD_VIEW = "com.google.android.gms.ads.doubleclick.PublisherAdView"

        const val PANGLE_LIBRARY = "com.bytedance.sdk.openadsdk.TTAdSdk"

        ////////////////////////////////////////////////////////////
        // イメージ画像
        ////////////////////////////////////////////////////////////
        const val CLOSE_BUTTON_ICON = "iVBORw0KGgoAAAANSUhEUgAAAEAAAABACAYAAACqaXHeAAAE6UlEQVR4Xu2aV88dNRBAT+hNPPB/QhUgRA0CQu+htwgEAhIQoSMQvfeS0JtAIET9R4gHegk6sEaXq7u7Htv7RZ++69e1xzPH41l7POtY423dGrefJYClB6xxAsstsMYdYBkES7bAAcB24FDgKeDmXehFuwGPABcDXwJnAj9G9IkC2B/4HFg/M4kQrgJ2RiZu0FfjXwLOm5H1HXAs8FOu/AiA/YDPgEMWCH8WuHwFIWj8K8A5C3T5toPwcw6EXAAa/ylw2IDQF4BLVgDC7sCrwFkDunwDHAeMQsgBsG9n/OEZRF/u9uNfGX1Lumj868AZGYO/Bo4fg5AD4H3g5IwJU5fXgAuA1hD26ILvaQFd3gNOHeqfA+B3wMkj7Q3gfODPyKCBvs7/JnBKUJ7B0MDd23IAGGld0WhTYYNULYQ9gbeCXph0fRq4ohZAieulOd/pgtUfUXpdf41/G9hQMN5YoRcObsUcD3Bug49ufXqBIu5Dg1YUwl6AAE8smNNf5EVjxis3F0CCMPb76dP1Q2AjYDzJaRovOKN4tLllN+UYHwVg/6EDyJiiHwNG8N9GOu4N+OfxRBdtzwOXRs4iEQ9IygjhxW5/RRX0MGUk/7VnoMbrLcdEBQPPdAEvdCQvAZA8QdoXFijqXcKgNg9hH+Aj4OgCmcX3kVIAaft4B3C/RdsXwEnAL91AT5tukSOjgoDHgWsKxv0zpAZAGi/9ywoU8PqaIvwnwBEFMrwKby4Y99+QWgAJwhNjB44eJT2vq0POPWNexEPADTXGt/CA2fkfA66uVShz/APATZl9B7u18IDZCR4Grmuh2ICMe4FbWs3RGoB6PQhc30rBOTl3AVtbyp4CgPrdD9zYUlFgG3B7Y5nVf4Ehfe5pmDDVcAE0b1N5QFL0TmBLpdaOv7tSRu/wqQE48R3AbYUG3AroSZO1qQF4bzBZWpJQ0Whvdub8Q+f7CK0pASjbS1Op8ckOZXjcngTCVACU68qXXJYWLeBkKfcpACjTm6IZmZZtEgitAUxlfAIZTniMrUBLAMp6rgtaY/PWfHcOb59NYkIrAMopzQ2UwGj2FtkCgDJMR/kuGG0+pdlK/hRFKbB5BWsB1BifUtfqVJpj9OHjyprtUAPAsSpgFjbaTK/7i0yPFove+nNlmpESQlErBeC40lRY3+OpENwS5xZYUgyhBIBjnuwKIqK6jr0c10BQJytVQi0KoMZ4n9YsZxl7Nq95fDE3GUrLRQFIefC1tQe/RVW69pjxabgQjBNnh5bz386hNHkEQKnxOzrjo8/kQnDLDJXC9PExQXttDrxcAKXG19YI+CotBMvfou3RnARtDoD7ClPQFjXowtGVnzc0Uhc0P3Y0iZoD4AfgwCB+ixp03Vrj07SlEL4HDhrSPQfAB8EKDYsadNlWxs9CiBZpqIt1Cb0tB0BOjWCa4N3O+Gg1SK6D6Qn+UQaN6oR9BZzQokxOeUNVokn50lKYXONnPcE/y1C5XFaNoAJzPCBNbLmZpbIHL9DYig7rh6Za+fkpLdwSwqIawOwq0SgA+y8qljZG6JIrZXyCsah2cNJi6TSx5fK6+1HdfvRWl1v8FHX3sf5CMFdoPaKVJ26L7ErxEg+YVcgavl1l+DwYT425x+z/jY3EgLHVWJXflwBW5bI1VHrpAQ1hrkpRSw9YlcvWUOm/Aa812kErBGjPAAAAAElFTkSuQmCC"
        const val PRIVACY_POLICY_ICON = "iVBORw0KGgoAAAANSUhEUgAAACgAAAAoCAYAAACM/rhtAAAL90lEQVR4AbVZBVRcSdPtz2Xdd+PuLkRxIkjcBYisu7tr3D24hfBj6x53wbLEE2zCMMjgMsLcv+4H6cNGyGqfcx8v3dW37uuuapmoX1IA/FXwN4EiQkN3/ttoLHIrLja/UVJamlBaWppqNpeWlJSY6wm+s45ttKFt6M6d/xYoglyNnOpGuKHBsWPH/iFQxLlzOT2KikqWlZjNF0rLKlBsrsaZC4XYe/gCEr9KQ0T8YRB8Zx3baENb9jFJX3IIFKG5m8F1G/iFjVCnT+e2MJmKNsnIWMsq6rDn0HksWr/DMfHJeNs/xkdalXuYXeBQnmEg+M66v0sbbWjLPuxLDnKRU6D9/NoR1NOZYzAGlJSUmkke/0UKpj2dYFWjw+1qbISjx/RojAjYBrd5sXCbfwWkjm20oS37sC85yEXOHIMpQKAI7fMKNCvuUn5RkMVaj4PHL2LOC0lW5RLm6Dw1Gs6BsXBtFDBk7jY4XQdsow1t2Yd9yUEucpKbPgSKoO9mBcaJgUBJ+YvRVPKVxQZExh+xqTER9naTo+AuIzMyIJaOfxPYlxzkIie56YO+6FOgNVyGfmkaB/nSoaq2Hos27rAo1zAHiV1kFJzmaGe/GeQgFznJvVh80Bd9ChRBLVeOoK7MkyGvs6FB3Mgwh8eC7Rjmr6fsDwG5yEluNTIU9EWf9C24SqBO9xxDsX+NxYEITqtbgzgS/pmgD/qiT/q+mGMKEGhNWm2KpL2xuMy871iWxEe4ncEtX9mELAZDBcP8G8B/E1c5ZZ22E8zVYH+2yTQTl+0aEkmNDbfTt0k0UItAUZvOHEOBeVNRuRWzn0+ytpcgdg7UMddANicaTrMi0GdqGPpPD8eQ2ZFSH32FSNrFYPDsKPSbHi62oegzJUQQzL8YMD0Uw2dHwDUgCi4B0eyPwWLPmOwgPumbGqhFoKiND5V5ztjDWFRui/08Dco1tN59/nYtjk6dxOGgGWHoNG4j+k9aj57j16P7hC0UfIXIBnEDRUj/yZvQZ/xa9PZbRaCX4AGvFVD9l0J1FDivxYjZ4RjpL9yzo5nd9O2ghoLiCis1CZTiw2AqW2Yqs2Pq04nWrlOjMKLJUkIBznMjofqtwLc/psi2VYkCkxlvL0oQJ+vgHBCtp2u4TGn3KWEYHRiMs+cNKCouQ76xWCM7x4j0E+fx5bdH8PpHEnu9FuNfozYIf4SEQDToe6os5tRCTQKluPHnF1Vc+OFAFrjac2qbTtkI/2i089sC38CNqK6uxeVy+NgpqA6L4CLk/AjaU2CnCcHwCdyMqqoaNFfq6+txIvMiZj++VTJ5NUWKrxjREGanFmriAUNlGUvdjOY6fLBup0MC1cF4EGc69twkXlTnpYiO2wkWu90OFgqY9ehmPOC9CcPl653kYxoEBmGs/wbZysrAUlxciu0JO5D42V589+MxikJtbZ0WWlFRhSdfjYByXQvP+dGSoGEOaqEmalOGwuo38opsGP9Egq1n496qA54jMzMUasRSXMy6BBabzQa7fD1LXOIeqDaL4RYYJbEXrQV6U6C5HCxZ2Zeg1PNQ934A1f4TmdaP8eCzQTh5OluLzDOYcJfHcgyeHoLe0yNBLXnFNlCbMhRXJ6SdLcOtcvIYTnFNRo+ZpoavwTuL4sApYdl3IBU5uUaw5OQV4Fa3ZRgwLRhD51BgtBZobhRI294+y+A8Kxiu/uFwnhMmnKugur8v4vO1yKCI70T8CnjMi8Et4yOsaWdLKTBBGYpqUr87kAvlEWp3bbKdMa5c/COhWnyC/Yd+0kSPP78OX393ECwOhwPvLfk/qMGr5GOiwEDvNP5qgS09l2HgtBAM4WowKwqjF0RJ/C7G8nVJmjct4zxUjyXwnCdt7iF2aqI2lWuqLon5/CcKdLjq5YXxFI22vpvhG7ABZeWVYCkwFUPd+RI+WBKjiQ8clr73fyyjEyGjGCUCt14lsJXXci49HOWGxVnsWnpvBGO4sqoaLIZLhejsvQoj5oSLlhAHNVGbyjHV1G/dfhzKKxSu82MZ7A3JEcivXIqI2B1aTNJnEnPqMahur+tpLpcgn7xwI9r4boKzrGkdmxM4tzHb5W/HcVvgPXedtjMVmjF08tqGmB8VAmqiNpVdUFu/5X8CwxyXBTI5hs0Kgxq0GOcuGMBisVrx4ZJITF+wAl5TP8YPOw5r4cxw1XEJPAIj0YGOmx9BERiFVj6bMPWhjcximvFciB6+q2SnCedgOagpu0AEyqMk6vNMKM/QegrUySEr/esfxurk4PLC5aGuzoJagfyVuoa2bBFxs+tSDJkRjM7jKXD9zwS28GQihcCpMQY9GGdOK/Du4u1gHLP8dPIiVN/GGPQMqY+WKaY2lV1oSf16fx4FMkmgk6PdIuzZn6GTofniADNdDV2FPpO2YOzcnwvs5bMczrND4C4j7BYQgd4TN0Op15GSdlYzxCZI+HRaitELYxiDdmqiNpVlqks4eroCd0lqc5lhcnCafCQ5eBtjKS2twKoNiVi6JlEyLxkrN3wqiRKLz77cpx0w09UDH6HfpI0icN0V6+ArUF0WQXVdCtXyE9zmsghff3+EH675PWauQxfZ350DYnDXhAgrNVGbOptf++Z5E+Ani2OPaVHwmh8jybEMYTE/auc796Q2LLaDl8s0rIAauBLqro/l3x+gSHYKFma6X+B6qBEr4BewXgSW6cxfujoOqzd9itDo7/HdjmPcl9mkQ+eTlYlQ/VfICEehx7RIjBMt1HS+wPKGOpVX6XaxsB5vr9nt+IePJAq3tqErZefI19P7hsSicluD0fOjwHYXydaxCyKh2izCjt2p2llM/G4o9QEmLtgIZveNirGgRNbReKgByzFSlpeRMnp/9Q5zUAs1ncqqdFM8LJwzWi58sTcPt/uF2+/0DcaL7yXozf7MuTwo15UYJFnIIGcSDZY45TFJuW7AS+9tB235IafO5MoIroR34BZw2bDZ7KipqQOTqrqmFgyZPFnvjhw/jS1h36K7zyqoIavkoBCOwZI8IwO3cS+2f7HXAGoKDc36t5KHOmWoW3ahGJj0VKK19fhQTHgkCg+/vA0PvRgFvwUh6D4xqPGAqs99DYfNmRLwkhRzngoHbRe+KKdmyeSBU7ci4JlILHw+HPOfCQHh/0QQGNftRkt4tJd47L4cvScHgQnJMyTPAN0lxKiBWs7k1y0TKMXHocySHqeNVltIMneU4HonEfOfsVtxm/cWdJscwh3imqdn1jnNikSrcUG4VWzv9g3CQBE9SNDCT+rGbMZtYzbi1tEbcffYTdxluNxQlGwE0eDWSA5+uOxi3OIcocmZOFNgs1KTQOl7aGZu3abzRcD055Kt3aZEymWGV0NueRTS/P2Dds4C/uWRn+C7hnAQ5OJu0vRO4sT+vNSLT/qmBmoRKGrTl6Z9p4tanLpkN3910AjlHWbnkjOU100trBnQEe2ugNMVuNZFiz54gqfPrw8WgBr2pRS1EChqa7x24h8ClXKx1j+3ElgXm2bjhu02/8+/dtIHfdEnfVODQGviC6FHMi27LiivGnh77X6Lcg0CCYb+CRd3cpKbPuiLPulbcO1fFt6VSoEiMnJtX10saxDJr+MUME7+qJ8+yDVcOMlNH/RFnwJFNNXCh0ZcHP4mUFL+ki4dcqqAtbEZtr9JfHSRIGamkfi3imNfcpCLnOTOqQToiz4FWsNl8NEU+iJPpGRbg7IqgM8OFGLac59aZQlycDvkCDjPi9Vina4FLYq228E+7Kvcgx3k+lw4s8oZc9YggSJu9PObRtOvOHrR6n/C4DCfLAS2JJ3GxKeSrGpsqP1W2RZ7T5djvn+DAJcrwLrh0kYb2rIP+5KDXOQ8fL42QKCIpj6bG0ENxoFeglKqW6Tk2jelX4ItU8jjdxfgtdX7HL6PJ9payclDeYXYBQ41OgQE31nHNtrQln0yTQA5yPWdLCUCRR865q4BPpqDTndiT2Zlj5Tc+mXpBlw4YQTSLgE7My2I32PCluSzWBWTAYLvrGMbbWjLPuxLDoEiNHcz4OOG4Fc2/eWTm/jRLJtbSi7eFMcJ6flIlZEpSTOgnuA769hGG9qyj0ARcb/ivyH+H6dai8N+kbnMAAAAAElFTkSuQmCC"

        const val NATIVE_AD_ENABLE_API_VERSION = 14

        /**
         * Both write-storage limits are 18 but are held as two names, so either one can change on
         * its own.
         */
        const val APPLOVIN_WRITE_EXTERNAL_STORAGE_MAX_API_VERSION = 18
        const val VUNGLE_WRITE_EXTERNAL_STORAGE_MAX_API_VERSION = 18
        const val PASS_DEVICES_AMAZON = "Amazon"
    }
}
