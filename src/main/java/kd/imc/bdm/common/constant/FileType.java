/*
 * Maps each invoice file type to its lowercase file extension, which getFileExtension returns.
 */
package kd.imc.bdm.common.constant;

/**
 * 发票文件类型
 */
public enum FileType {

    XML("xml"),
    OFD("ofd"),
    PDF("pdf"),
    JPG("jpg");

    private final String fileExtension;

    FileType(String fileExtension) {
        this.fileExtension = fileExtension;
    }

    public String getFileExtension() {
        return fileExtension;
    }
}
