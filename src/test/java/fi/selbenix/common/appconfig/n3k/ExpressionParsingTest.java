/*
 * Parses expression tree JSON with a Gson that has custom deserializers for atoms, nodes and
 * operators, and compares the result with trees built by hand. operation builds a two-operand
 * operation around the given operator text. Its operands are a number with a unit and a plain
 * number.
 */
package fi.selbenix.common.appconfig.n3k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import org.junit.Test;

/** Expression trees of a layout spec, read with the n3k deserializers that the spec's Gson uses. */
public class ExpressionParsingTest {
    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(ExpressionTreeAtom.class, new ExpressionTreeAtomDeserializer())
            .registerTypeAdapter(ExpressionTreeNode.class, new ExpressionTreeNodeDeserializer())
            .registerTypeAdapter(ExpressionOperator.class, new ExpressionOperatorDeserializer())
            .create();

    private static String operation(String operator) {
        return "{\"operation\":{\"operator\":\"" + operator + "\",\"operands\":"
                + "[{\"atom\":{\"n_u\":{\"n\":8,\"u\":\"pt\"}}},{\"atom\":{\"number\":2}}]}}";
    }

    @Test
    public void operationWithUnitAndNumberOperands() {
        // The unit atom n_u with n 8 and u "pt" maps to NumberAndUnit(8.0, PT), and number 2 maps
        // to Number(2.0). The comparison relies on equals of the node types.
        ExpressionTreeNode expected = new ExpressionTreeNode.Operation(ExpressionOperator.NIL_COALESCE,
                new ExpressionTreeNode.Atom(new ExpressionTreeAtom.NumberAndUnit(8.0, SizeUnit.PT)),
                new ExpressionTreeNode.Atom(new ExpressionTreeAtom.Number(2.0)));
        assertEquals(expected, gson.fromJson(operation("??"), ExpressionTreeNode.class));
        // The symbol ?? and the name nil_coalesce must both give the same operator.
        assertEquals(expected, gson.fromJson(operation("nil_coalesce"), ExpressionTreeNode.class));
    }

    @Test
    public void unknownOperatorIsAParseError() {
        // Operator text with no match must fail with JsonParseException rather than producing a
        // tree.
        assertThrows(JsonParseException.class, () -> gson.fromJson(operation("%"), ExpressionTreeNode.class));
    }
}
