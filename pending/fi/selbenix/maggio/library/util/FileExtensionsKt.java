package fi.selbenix.maggio.library.util;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.net.URI;


public final class FileExtensionsKt {
    public static final String toFileUrl(File file) {
        Intrinsics.checkNotNullParameter(file, "<this>");
        URI uri = file.toURI();
        return uri.getScheme() + "://" + uri.getPath();
    }
}
