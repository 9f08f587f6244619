/*
 * Classifies a file by the extension of its name, ignoring case, against fixed lists of image and
 * document types.
 */
package com.zalsania.component.web.util;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

public class ImageUtils {

    //判断图片类型 true为图片
    public static Boolean isImage(String originalFilename) {
        return inTypes(new String[]{"JPG", "JPEG", "PNG", "GIF"}, originalFilename);
    }

    public static Boolean isFile(String originalFilename) {
        return inTypes(new String[]{"ZIP", "DOC", "XLS", "DOCX", "XLSX", "PDF"}, originalFilename);
    }

    /**
     * Takes the text after the last dot and upper-cases it, so photo.Jpg matches JPG while
     * archive.tar.gz yields GZ and fails. Blank names and names without an extension give false.
     */
    private static boolean inTypes(String[] types, String originalFilename) {
        if (StringUtils.isNotBlank(originalFilename)) {
            String type = FilenameUtils.getExtension(originalFilename);
            if (StringUtils.isNotBlank(type)) {
                type = type.toUpperCase();
                for (String t : types) {
                    if (type.equals(t)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
