/*
 * Static helpers used across the SDK core: quiet stream closing, list and map builders, a lazily
 * built shared Gson, URL path templating, temp-file copying, locale, device, emulator and root
 * probes, hashing, and RSA and AES helpers. Most methods are independent and stateless. The shared
 * state is the Gson instance, created once under the class lock, and the constant tables that the
 * app-id and attribute checks read. The nested RSA helper reads its keys through the private key
 * loaders further down, from the embedded Base64 text or from an asset file. Many helpers swallow
 * failures: they log them or print a stack trace and return null, an empty string or false instead
 * of throwing.
 */
package com.brareno.core.internal.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.FieldNamingPolicy;
import com.brareno.base.manager.PPGsonManager.JsonExclusionStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.brareno.core.PPConfig;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.JsonObjectWrapper;
import com.brareno.core.internal.model.LocalCd;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.lang.reflect.Type;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Util {

    /**
     * App ids that isAdultGame and isSpecialCase compare against by exact equality.
     */
    final static long pmangPoker = 222L;
    final static long pmangMatgoA = 215L;
    final static long pmangNewPoker = 555L;
    final static long pmangNewMatgo = 554L;
    final static long maWangJun = 535L;
    final static long taJJa = 536L;

    /**
     * Built lazily by initGsonBuilder and shared by every caller of getGson.
     */
    private static Gson gson;
    /**
     * Reluctant match of a {name} placeholder, so "{a}/{b}" yields two matches, a and b, rather
     * than one spanning both braces.
     */
    public static final Pattern PATH_VAR_PATTERN = Pattern.compile("\\{(.+?)\\}");
    /**
     * Base64 text of a Java-serialized Key object, which getKeyFromBase64 turns back into a key
     * for encryptRsa.
     */
    private static final String PP_KEY = "rO0ABXNyABRqYXZhLnNlY3VyaXR5LktleVJlcL35T7OImqVDAgAETAAJYWxnb3JpdGhtdAASTGphdmEvbGFuZy9TdHJpbmc7WwAHZW5jb2RlZHQAAltCTAAGZm9ybWF0cQB+AAFMAAR0eXBldAAbTGphdmEvc2VjdXJpdHkvS2V5UmVwJFR5cGU7eHB0AANSU0F1cgACW0Ks8xf4BghU4AIAAHhwAAAAojCBnzANBgkqhkiG9w0BAQEFAAOBjQAwgYkCgYEAihAzrpbqYB3LIWG/quvFvga5nLvEITmE33aLhDdSTqtRo0atm/Vft8m9mcXIP+sQ3GLJ4b/9AQJErjhkDkI8MuotoDv/UXQ1NQJUauXkJKBQfW0SXjIp1sKfy1AVDN255knzBMZ5r3OZdx/w/hlAb2wtXZFRdcFQ5nIfAEsoo10CAwEAAXQABVguNTA5fnIAGWphdmEuc2VjdXJpdHkuS2V5UmVwJFR5cGUAAAAAAAAAABIAAHhyAA5qYXZhLmxhbmcuRW51bQAAAAAAAAAAEgAAeHB0AAZQVUJMSUM=";
    /**
     * Exact, case-sensitive names that isSecureAttribute reports as true.
     */
    private static final String[] secureAttributes = {
            "check_token", "access_token", "app_secret", "app_key",
            "udid", "x_auth_password", "x_auth_username", "passwd", "ssn2",
            "signedData", "signature", "tid", "product_id", "notification_id",
            "payload", "purchase_token", "developer_payload",
            "purchaseToken", "developerPayload", "orders"
    };

    /**
     * Compared for exact equality with Build.MODEL by isGalaxyS and isGalaxyS2.
     */
    static final String MODEL_GALAXYS = "SHW-M110S";
    static final String MODEL_GALAXYS2 = "SHW-M250K";

    /**
     * A null argument is a no-op. A failed close is logged as a warning and never rethrown, so
     * callers can use this in finally blocks.
     */
    public static void closeQuietly(OutputStream output) {
        if (output == null)
            return;
        try {
            output.close();
        } catch (Exception e) {
            PPLog.w("pplus", "close output stream failed", e);
        }
    }

    public static void closeQuietly(Writer writer) {
        if (writer == null)
            return;
        try {
            writer.close();
        } catch (Exception e) {
            PPLog.w("pplus", "close writer failed", e);
        }
    }

    public static void closeQuietly(Reader reader) {
        if (reader == null)
            return;
        try {
            reader.close();
        } catch (Exception e) {
            PPLog.w("pplus", "close reader failed", e);
        }
    }

    public static void closeQuietly(InputStream is) {
        if (is == null)
            return;
        try {
            is.close();
        } catch (Exception e) {
            PPLog.w("pplus", "close input stream failed", e);
        }
    }

    public static <T> List<T> newList() {
        return new ArrayList<T>();
    }

    /**
     * Copies the varargs into a new, growable ArrayList, unlike Arrays.asList, whose list is
     * fixed-size and backed by the array.
     */
    public static <T> List<T> newList(T... arrays) {
        List<T> temp = new ArrayList<T>();
        for (T t : arrays) {
            temp.add(t);
        }
        return temp;
    }

    public static <T> List<T> newList(int size) {
        return new ArrayList<T>(size);
    }

    public static <K, V> Map<K, V> newMap() {
        return new HashMap<K, V>();
    }

    public static <K, V> Map<K, V> newLinkedHashMap() {
        return new LinkedHashMap<K, V>();
    }

    /**
     * The cast holds because newMap(true, ...) builds its result through newLinkedHashMap, which
     * returns a LinkedHashMap.
     */
    public static LinkedHashMap<String, Object> newLinkedHashMap(Object... args) {
        return (LinkedHashMap<String, Object>) newMap(true, args);
    }

    public static Map<String, Object> newMap(Object... args) {
        return newMap(false, args);
    }

    /**
     * Reads args as alternating key, value pairs, and each key is stored by its toString(). With
     * newMap("a", 1, "b", 2) the loop runs for i = 0 and i = 2, putting a=1 and b=2. With an odd
     * count such as ("a", 1, "b") the loop stops once i + 1 passes the last index, so the trailing
     * key is dropped.
     */
    private static Map<String, Object> newMap(boolean isLinked, Object... args) {
        Map<String, Object> map;
        if (isLinked) {
            map = Util.newLinkedHashMap();
        } else {
            map = Util.newMap();
        }

        // A null key throws on toString(). The error is caught and logged, and the pairs stored
        // before it are still returned.
        try {
            int i = 0;
            while (i + 1 <= args.length - 1) {
                map.put(args[i].toString(), args[i + 1]);
                i += 2;
            }
        } catch (Throwable t) {
            PPLog.w("pplus", "Util.newMap failed: wrong argument number?");
        }
        return map;
    }

    /**
     * Same pairing rule as newMap, but keys are stored as given, so a null key is kept rather than
     * failing, and an unpaired last argument is dropped.
     */
    public static Map<String, String> newStringMap(String... args) {
        Map<String, String> map = new HashMap<String, String>();
        try {
            int i = 0;
            while (i + 1 <= args.length - 1) {
                map.put(args[i], args[i + 1]);
                i += 2;
            }
        } catch (Throwable t) {
            PPLog.w("pplus", "Util.newMap failed: wrong argument number?");
        }
        return map;
    }

    /**
     * Synchronized together with the early return, so concurrent first calls build the Gson only
     * once. The settings keep null fields in the output, map Java field names to
     * lower_case_with_underscores JSON names, leave HTML characters unescaped and skip inner
     * classes.
     */
    private static synchronized void initGsonBuilder() {
        if (gson != null)
            return;

        // @formatter:off
        GsonBuilder builder = new GsonBuilder()
                .serializeNulls()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .disableHtmlEscaping()
                .disableInnerClassSerialization()
                .setExclusionStrategies(new JsonExclusionStrategy(null));
        // @formatter:on

        builder.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {

                    // Reads the JSON value as a number of milliseconds since the epoch, so 0
                    // becomes 1970-01-01T00:00:00Z. A non-primitive value fails in
                    // getAsJsonPrimitive.
                    @Override
                    public Date deserialize(JsonElement json, Type typeOfT,
                                            JsonDeserializationContext context) throws JsonParseException {
                        return new Date(json.getAsJsonPrimitive().getAsLong());
                    }
                }
        );

        builder.registerTypeAdapter(JsonObjectWrapper.class,
                new JsonDeserializer<JsonObjectWrapper>() {

                    // Anything that is not a JSON object, such as an array or a string, gives a
                    // wrapper holding null instead of failing the whole parse.
                    @Override
                    public JsonObjectWrapper deserialize(JsonElement json, Type typeOfT,
                                                         JsonDeserializationContext context) throws JsonParseException {
                        JsonObjectWrapper wrapper = new JsonObjectWrapper();
                        try {
                            wrapper.setJsonObject(json.getAsJsonObject());
                        } catch (Throwable t) {
                            // ignore invalid json object value
                            wrapper.setJsonObject(null);
                        }
                        return wrapper;
                    }
                });

        gson = builder.create();
    }

    /**
     * Returns the one shared instance and builds it on the first call. Because it is synchronized
     * on the same class lock as initGsonBuilder, callers never see a half-built Gson.
     */
    public static synchronized Gson getGson() {
        if (gson == null) {
            initGsonBuilder();
        }
        return gson;
    }

    /**
     * Form-encodes the text as UTF-8, so spaces become '+' and '/' becomes %2F. If encoding fails,
     * the input comes back unchanged.
     */
    public static String encodeUrlInUTF8(String url) {
        try {
            url = URLEncoder.encode(url, "utf-8");
        } catch (Exception e) {
            PPLog.w("pplus", "url encode failed", e);
        }
        return url;
    }

    /**
     * Replaces each {name} in path with param.get(name).toString(). For example
     * "/users/{id}/items" with id=7 gives "/users/7/items". Every placeholder needs a non-null
     * entry in param, or the toString call throws. With remove set, the used entries are deleted
     * from the caller's own map, so the rest can be sent as other parameters.
     */
    public static String applyPathParam(String path, Map<String, ?> param, boolean remove) {
        if (param == null)
            return path;

        List<String> varNames = newList();

        StringBuffer targetPath = new StringBuffer();
        Matcher matcher = PATH_VAR_PATTERN.matcher(path);
        while (matcher.find()) {
            String varName = matcher.group(1);
            varNames.add(varName);
            // quoteReplacement stops '$' or '\' in a value from being read as group references by
            // appendReplacement.
            matcher.appendReplacement(targetPath, Matcher.quoteReplacement(param.get(varName).toString()));
        }
        // Copies the text after the last placeholder; a path with no placeholders is copied whole.
        matcher.appendTail(targetPath);

        if (remove) {
            for (String varName : varNames) {
                param.remove(varName);
            }
        }

        return targetPath.toString();
    }

    /**
     * Copies src byte for byte into a new file in the default temp directory, 4 KB at a time, and
     * returns it. The copy is deleted when the JVM exits. If copying fails, the temp file is left
     * in place and the exception propagates.
     */
    public static File createTempFile(File src) throws Exception {
        File output = File.createTempFile("pp_img_tmp", "tmp");

        final int BUF_SIZE = 4096;
        byte[] buf = new byte[BUF_SIZE];

        FileOutputStream fos = null;
        FileInputStream fis = null;
        BufferedOutputStream bos = null;
        BufferedInputStream bis = null;
        try {
            fos = new FileOutputStream(output);
            fis = new FileInputStream(src);

            bos = new BufferedOutputStream(fos);
            bis = new BufferedInputStream(fis);

            int size = 0;
            // read returns -1 at end of stream, which ends the loop.
            while ((size = bis.read(buf)) > 0) {
                bos.write(buf, 0, size);
            }

            bos.flush();
            output.deleteOnExit();
            return output;
        } finally {
            // All four streams are closed here whether the copy succeeded or not, and closeQuietly
            // ignores any that were never opened.
            closeQuietly(fos);
            closeQuietly(fis);
            closeQuietly(bos);
            closeQuietly(bis);
        }
    }

    /**
     * Makes a shallow copy, a new HashMap holding the same value objects, so later puts and
     * removes do not touch src.
     */
    public static Map<String, Object> copyMap(Map<String, Object> src) {
        Map<String, Object> copy = newMap();
        copy.putAll(src);
        return copy;
    }

    /**
     * Maps the default locale's language code to a LocalCd through LocalCd.getLocalCdByLangCd.
     */
    public static LocalCd getLocaleCode() {
        Locale locale = Locale.getDefault();
        if (locale.getLanguage() != null)
            return LocalCd.getLocalCdByLangCd(locale.getLanguage());
        return LocalCd.ENG;
    }

    /**
     * Builds "language_COUNTRY" and fills blanks separately. A default locale of Korean with no
     * country gives "ko_US", and an empty locale gives "en_US".
     */
    public static String getLocale() {
        Locale locale = Locale.getDefault();

        String lang = locale.getLanguage();
        String country = locale.getCountry();

        if (lang == null || lang.length() == 0) {
            lang = "en";
        }

        if (country == null || country.length() == 0) {
            country = "US";
        }

        return lang + "_" + country;
    }

    /**
     * Returns the versionName from the package manager, or "" if the lookup throws.
     */
    public static String getAppVersion(Context context) {
        String version = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            version = pi.versionName;
        } catch (Exception e) {
            Log.w("pplus", "get package version failed", e);
        }
        return version;
    }

    /**
     * Linear, case-sensitive scan. "Access_Token" returns false, and a null name throws.
     */
    public static boolean isSecureAttribute(String name) {
        for (String element : secureAttributes) {
            if (name.equals(element)) {
                return true;
            }
        }
        return false;
    }

    /**
     * App ids that isTapSonic looks up with List.contains.
     */
    final static List<Long> tapsonicId = Arrays.asList(
            101L,
            206L,
            208L,
            209L
    );

    /**
     * Answers only from the tapsonicId list.
     */
    public static boolean isTapSonic(PPConfig.ApiServer server, long appId) {
        return tapsonicId.contains(appId);
    }

    public static boolean isGalaxyS() {
        return Build.MODEL.equals(Util.MODEL_GALAXYS);
    }

    public static boolean isGalaxyS2() {
        return Build.MODEL.equals(Util.MODEL_GALAXYS2);
    }

    /**
     * Short-circuits: reports true as soon as any one of the three checks does.
     */
    public static boolean isVM() {
        return isVmA() || isVmB() || isVmC();
    }

    /**
     * Lower-cases the brand first, so "Generic" also matches.
     */
    private static boolean isVmA() {
        return "generic".equals(Build.BRAND.toLowerCase());
    }

    private static boolean isVmB() {
        return "google_sdk".equals(Build.PRODUCT)	|| "sdk".equals(Build.PRODUCT) || Build.PRODUCT.toLowerCase().contains("bluestacks");
    }

    /**
     * Reads the kernel version from the os.version system property, logs it when present, and
     * matches "android-x86" anywhere in it.
     */
    private static boolean isVmC() {
        String kernelVersion = System.getProperty("os.version");
        if (kernelVersion != null)
            PPLog.d("pplus", "isVM kernelVersion:" + kernelVersion);
        return kernelVersion != null && kernelVersion.contains("android-x86");
    }

    /**
     * True if any of the three checks fires. The checks run in order and short-circuit, so the
     * costly su exec runs only when the first two fail.
     */
    public static boolean isRootedDevice() {
        boolean rooted = Util.checkRootTag() || Util.checkRootFiles() || Util.checkRootRuntime();
        PPLog.d("pplus", "RootedDevice :" + Boolean.toString(rooted));
        return rooted;
    }

    /**
     * Reports true when the build tags contain "test-keys".
     */
    private static boolean checkRootTag() {
        String tags = Build.TAGS;
        return tags != null && tags.contains("test-keys");
    }

    /**
     * Checks every path in the list, without stopping early, and reports true if at least one of
     * them exists.
     */
    private static boolean checkRootFiles() {
        int flag = 0;
        String[] rootPath = new String[]{"/system/app/Superuser.apk",
                "/sbin/su", "/system/bin/su", "/system/xbin/su",
                "/data/local/xbin/su", "/data/local/bin/su",
                "/system/sd/xbin/su", "/system/bin/failsafe/su",
                "/data/local/su","/data/data/com.noshufou.android.su"};
        for (String path : rootPath) {
            if (new File(path).exists())
                flag = 1;
        }
        return flag > 0;
    }

    /**
     * True when a process named su can be started at all. It is destroyed immediately, and any
     * failure to launch it, such as an IOException, counts as not rooted.
     */
    private static boolean checkRootRuntime() {
        try {
            Runtime.getRuntime().exec("su").destroy();
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * True only when the default locale's language equals Korean's, "ko". The country is ignored.
     */
    public static boolean isShowPmangLoginBtn() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        if (language.equals(Locale.KOREA.getLanguage())) {
            return true;
        }
        return false;
    }

    /**
     * Returns the SIM operator name, or "" if PPCore or the telephony service throws.
     */
    public static String getCarrierInfo() {
        String carrierName = "";
        try {
            carrierName = PPCore.getInstance().getTeleponyManager().getSimOperatorName();
        } catch (Exception e) {
        }
        return carrierName;
    }

    /**
     * Builds "<fixed prefix> <version> (ANDROID <release>, <model>, <manufacturer>, <pg>" and then
     * adds ", <carrier>" and ", <SIM country>" only when each is non-empty. For example: "...
     * (ANDROID 9, SM-G960N, samsung, X, KT, kr)".
     */
    public static String makeUserAgentInfo(String neonSdkVersion) {
        TelephonyManager telMgr = PPCore.getInstance().getTeleponyManager();
        StringBuilder builder = new StringBuilder("Neon SDK ");
        builder.append(neonSdkVersion);
        builder.append(" (ANDROID " + Build.VERSION.RELEASE + ", " + Build.MODEL.toString()
                + ", " + Build.MANUFACTURER.toString() + ", " + PPCore.getInstance().getConfig().optionalConfig.pg);
        String carrierName = telMgr.getSimOperatorName();
        String simCountry = telMgr.getSimCountryIso();
        if (!TextUtils.isEmpty(carrierName)) {
            builder.append(", " + telMgr.getSimOperatorName());
        }
        if (!TextUtils.isEmpty(simCountry)) {
            builder.append(", " + telMgr.getSimCountryIso());
        }
        builder.append(")");
        return builder.toString();
    }

    /**
     * BigInteger.toString(16) drops leading zero nibbles, so the loop pads back to 32 hex digits.
     * A digest starting with 0x0a would otherwise give 31 characters.
     */
    public static String getMd5(String in) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            // Uses the platform default charset, so the hash of non-ASCII input depends on that
            // charset.
            digest.update(in.getBytes());
            byte[] a = digest.digest();
            BigInteger hash = new BigInteger(1, a);
            String hashtext = hash.toString(16);
            while (hashtext.length() < 32) {
                hashtext = "0" + hashtext;
            }
            return hashtext;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getSecureId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * MD5 of "pp" followed by ANDROID_ID. If the ID is null, string concatenation hashes "ppnull".
     */
    public static String getSaltSecureId(Context context) {
        return getMd5("pp" + getSecureId(context));
    }

    /**
     * Same scheme as getMd5, but padded to the 40 hex digits of a 160-bit SHA-1 digest.
     */
    public static String getSHA1(String in) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA1");
            digest.update(in.getBytes());
            byte[] a = digest.digest();
            BigInteger hash = new BigInteger(1, a);
            String hashtext = hash.toString(16);
            while (hashtext.length() < 40) {
                hashtext = "0" + hashtext;
            }
            return hashtext;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Encodes the platform-default bytes of in without line breaks, so the output is one line of
     * any length.
     */
    public static String encodeBase64(String in) {
        byte[] buf = in.getBytes();
        return Base64.encodeToString(buf, Base64.NO_WRAP);

    }

    /**
     * RSA helpers that return null on any failure and print the stack trace rather than throwing.
     */
    public static class RSA {

        /**
         * Encrypts with the public key rebuilt from PP_KEY. The bare "RSA" transformation leaves
         * mode and padding to the provider's default.
         */
        public static byte[] encryptRsa(byte[] input) {
            try {
                PublicKey publicKey = (PublicKey) getKeyFromBase64(PP_KEY);
                Cipher cipher = Cipher.getInstance("RSA");
                cipher.init(Cipher.ENCRYPT_MODE, publicKey);
                return cipher.doFinal(input);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Decrypts with a private key read from a serialized Key stored in the app assets under
         * fileName. Returns null if the asset is missing, holds no PrivateKey, or decryption
         * fails.
         */
        public static byte[] decryptRsa(Context context, String fileName, byte[] encoded) {
            try {
                PrivateKey privateKey = (PrivateKey) getKeyFromFile(context, fileName);
                Cipher cipher = Cipher.getInstance("RSA");
                cipher.init(Cipher.DECRYPT_MODE, privateKey);
                return cipher.doFinal(encoded);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * AES helpers that use the bare "AES" transformation, so mode and padding are the provider
     * defaults and encrypt and decrypt must run under the same provider. Errors propagate to the
     * caller.
     */
    public static class AES {
        public static byte[] encrypt(byte[] input, Key key) throws Exception {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return cipher.doFinal(input);
        }

        public static byte[] decrypt(byte[] input, Key key) throws Exception {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return cipher.doFinal(input);
        }

        /**
         * Makes a fresh 128-bit key on each call.
         */
        public static Key generateRandomKey() throws Exception {
            KeyGenerator keyGen = KeyGenerator.getInstance("AES");
            keyGen.init(128);
            return keyGen.generateKey();
        }
    }

    /**
     * Deserializes a Key object from an asset stream and returns null on any failure. The close in
     * the finally block repeats the one in the try and also covers the error path.
     */
    private static Key getKeyFromFile(Context context, String fileName) {
        AssetManager as = context.getAssets();
        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(as.open(fileName));
            Key key = (Key) ois.readObject();
            ois.close();
            return key;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(ois);
        }
        return null;

    }

    /**
     * Decodes the Base64 text and deserializes a Key object from the bytes. Returns null if
     * decoding or deserializing fails.
     */
    private static Key getKeyFromBase64(String base64Key) {
        byte[] buf = Base64.decode(base64Key, Base64.NO_WRAP);
        ByteArrayInputStream bais = null;
        ObjectInputStream ois = null;
        try {
            bais = new ByteArrayInputStream(buf);
            ois = new ObjectInputStream(bais);
            Key publicKey = (Key) ois.readObject();
            closeQuietly(ois);
            closeQuietly(bais);
            return publicKey;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(ois);
            closeQuietly(bais);
        }
        return null;
    }

    /**
     * Formats each byte as two hex digits. Adding 0x100 forces a three-digit result that
     * substring(1) trims: byte 0x05 becomes "105", then "05", and byte -1 becomes 0xff + 0x100 =
     * "1ff", then "ff".
     */
    public static String getSha256(String inputValue) {
        byte[] result = null;
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("SHA-256");
            md.update(inputValue.getBytes());
            result = md.digest();

            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < result.length; i++)
                builder.append(Integer.toString((result[i] & 0xff) + 0x100, 16).substring(1));

            return builder.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Decrypts Base64 ciphertext with AES/CBC/PKCS5Padding. The UTF-8 bytes of key serve as both
     * the secret key and the IV. Since a CBC IV must be 16 bytes, key must encode to exactly 16
     * bytes, or init throws InvalidAlgorithmParameterException. Wrong keys or corrupt data surface
     * as BadPaddingException.
     */
    public static String getAes256Decode(String encodingText, String key)
            throws UnsupportedEncodingException, NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException,
            BadPaddingException {
        byte[] encodedKey = Base64.decode(encodingText, Base64.DEFAULT);
        SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, new IvParameterSpec(key.getBytes("UTF-8")));

        byte[] original = cipher.doFinal(encodedKey);
        String returnValue = new String(original, "UTF-8");

        return returnValue;
    }

    /**
     * Swaps the first ten and last ten characters around the middle. "ABCDEFGHIJ" + "mid" +
     * "0123456789" becomes "0123456789midABCDEFGHIJ". A key of exactly 20 characters has an empty
     * middle, and a shorter one throws StringIndexOutOfBoundsException.
     */
    public static String getCustomFcmServerKey(String key) {
        String arrayKey = key.substring(0, 10);
        String reverseKey = key.substring(key.length() - 10);
        String middleKey = key.substring(10, key.length() - 10);
        return reverseKey + middleKey + arrayKey;
    }

    /**
     * Full match against the platform's email pattern. A null str throws.
     */
    public static boolean isEmailAddress(String str) {
        return Patterns.EMAIL_ADDRESS.matcher(str).matches();
    }

    /**
     * Does nothing when no view has focus, because the window token is taken from the focused
     * view.
     */
    public static void hideSoftKeyboard(Activity mActivity) {
        if (mActivity.getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * API levels 12 to 18 pass the View.GONE constant as visibility flags. Level 19 and up use
     * sticky immersive mode with the navigation bar hidden. Level 11 and below are left unchanged.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void FullScreencall(Activity mActivity) {
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            View v = mActivity.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= 19) {
            View decorView = mActivity.getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; //0x00001002
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * True for exactly four ids: pmangMatgoA, pmangPoker, pmangNewMatgo and pmangNewPoker.
     */
    public static boolean isAdultGame(long appId) {
        if (pmangMatgoA == appId || pmangPoker == appId || pmangNewMatgo == appId || pmangNewPoker == appId) {
            return true;
        }
        return false;
    }

    /**
     * True for pmangMatgoA, pmangPoker, maWangJun and taJJa. It overlaps isAdultGame on the first
     * two only.
     */
    public static boolean isSpecialCase(long appId) {
        if (pmangMatgoA == appId || pmangPoker == appId || maWangJun == appId
                || taJJa == appId
                ) {
            return true;
        }
        return false;
    }

}
