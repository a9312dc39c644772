/*
 * Holds a layout specification together with the macro dictionary built from its templates when
 * the object is created.
 */
package fi.selbenix.maggio.library.n3k;

import fi.selbenix.common.appconfig.n3k.LayoutSpecification;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class Templates {
    private final Map<String, Object> macros;
    private final LayoutSpecification spec;

    public Templates(LayoutSpecification spec) {
        Intrinsics.checkNotNullParameter(spec, "spec");
        this.spec = spec;
        // Computed once here from spec.getTemplates(), and getMacros returns this same map on each
        // call.
        this.macros = TemplatesKt.makeMacrosDict(spec.getTemplates());
    }

    public final Map<String, Object> getMacros() {
        return this.macros;
    }

    public final LayoutSpecification getSpec() {
        return this.spec;
    }
}
