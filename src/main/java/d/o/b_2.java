package d.o;

import java.io.File;

import kotlin.io.FilesKt;

public final class b_2 {
    private b_2() {
    }

    // The file name's extension, "" when it has none
    public static String c(File file) {
        return FilesKt.getExtension(file);
    }
}
