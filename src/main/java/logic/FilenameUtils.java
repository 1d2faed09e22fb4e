package logic;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class FilenameUtils {

    //short file-name-safe code of the options: the hex MD5 of the options joined
    public static String encodeAlgOptions(List<String> options) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.join(",", options).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    //replaces characters that are unsafe in a file name with _
    public static String fixFileNamePart(String name) {
        return name.replaceAll("[^A-Za-z0-9._-]", "_");
    }
}
