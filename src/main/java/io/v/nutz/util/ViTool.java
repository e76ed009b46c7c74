/*
 * Sets the response headers for downloading an Excel file.
 */
package io.v.nutz.util;

import javax.servlet.http.HttpServletResponse;
import java.io.UnsupportedEncodingException;

public class ViTool {

    /**
     * Excel 下载的响应头
     */
    public static void excelResponse(HttpServletResponse response, String fileName) throws UnsupportedEncodingException {
        response.setContentType("application/octet-stream");
        // The file name's UTF-8 bytes pass through as ISO-8859-1 characters, so a non-ASCII name
        // reaches the header byte for byte.
        response.setHeader("Content-Disposition", "attachment;filename=\"" + new String(fileName.getBytes("UTF-8"), "ISO-8859-1") + "\"");
    }
}
