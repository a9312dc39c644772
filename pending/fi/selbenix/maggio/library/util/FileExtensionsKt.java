package fi.selbenix.maggio.library.util;

import java.io.File;
import java.net.URI;

import kotlin.ResultKt;

public final class FileExtensionsKt {
    public static final String toFileUrl(File file) {
        ResultKt.checkNotNullParameter(file, "<this>");
        URI uri = file.toURI();
        return uri.getScheme() + "://" + uri.getPath();
    }
}
