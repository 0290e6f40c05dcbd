package com.talvatia.pay.http;

import lombok.Data;

/**
 * A file to upload: key is the multipart part name.
 */
@Data
public class HttpFile {
    private String key;
    private String filePath;
}
