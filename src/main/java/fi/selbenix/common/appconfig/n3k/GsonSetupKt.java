/*
 * Wires each custom deserializer of this configuration format into a GsonBuilder in one call. The
 * deserializers hand nested values to their JsonDeserializationContext, so types such as
 * ExpressionTreeNode or TextStyle resolve through these adapters only when this method has run on
 * the same builder before it creates its Gson instance.
 */
package fi.selbenix.common.appconfig.n3k;

import com.google.gson.GsonBuilder;

import fi.selbenix.common.analytics.http.BoundParameter;
import fi.selbenix.common.analytics.http.BoundParameterParser;
import fi.selbenix.common.appconfig.ColorGroup;
import fi.selbenix.common.appconfig.ColorGroupDeserializer;

import kotlin.jvm.internal.Intrinsics;

public final class GsonSetupKt {
    public static final void registerTypeAdapters(GsonBuilder gsonBuilder) {
        Intrinsics.checkNotNullParameter(gsonBuilder, "gsonBuilder");
        gsonBuilder.registerTypeAdapter(ColorVariantsOrReference.class, new ColorVariantsOrReferenceDeserializer());
        gsonBuilder.registerTypeAdapter(ElementPadding.class, new ElementPaddingDeserializer());
        gsonBuilder.registerTypeAdapter(ExpressionTreeAtom.class, new ExpressionTreeAtomDeserializer());
        gsonBuilder.registerTypeAdapter(ExpressionTreeNode.class, new ExpressionTreeNodeDeserializer());
        gsonBuilder.registerTypeAdapter(ExpressionOperator.class, new ExpressionOperatorDeserializer());
        // This entry is what lets the reference specifier deserializer recurse, since it reads its
        // optional next specifier back through the context.
        gsonBuilder.registerTypeAdapter(ExpressionTreeReferenceSpecifier.class, new ExpressionTreeReferenceSpecifierDeserializer());
        gsonBuilder.registerTypeAdapter(LayoutNode.class, new LayoutNodeDeserializer());
        gsonBuilder.registerTypeAdapter(LayoutSpecification.class, new LayoutSpecificationDeserializer());
        gsonBuilder.registerTypeAdapter(ParsedPadding.class, new ParsedPaddingDeserializer());
        gsonBuilder.registerTypeAdapter(TemplateBody.class, new TemplateBodyDeserializer());
        gsonBuilder.registerTypeAdapter(TextStyle.class, new TextStyleDeserializer());
        // BoundParameter comes from the analytics package but is parsed by the same Gson setup.
        gsonBuilder.registerTypeAdapter(BoundParameter.class, new BoundParameterParser());
        gsonBuilder.registerTypeAdapter(ChildLayout.class, new ChildLayoutDeserializer());
        gsonBuilder.registerTypeAdapter(FlowAlignment.class, new FlowAlignmentDeserializer());
        gsonBuilder.registerTypeAdapter(ColorGroup.class, new ColorGroupDeserializer());
    }
}
