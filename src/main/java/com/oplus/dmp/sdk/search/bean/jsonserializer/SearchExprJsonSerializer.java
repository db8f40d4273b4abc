/*
 * Turns a search expression into a JSON object with two properties. "expr" is a string in which
 * every search term is replaced by a numbered placeholder "$n", and "terms" is an array of term
 * objects in the same order, so placeholder n points at array element n. serialize walks the
 * expression once, appending text and collecting terms into one list as it goes. toJsonArray then
 * maps that list through toJsonObject into the array. A null expression yields an empty object
 * with neither property.
 */
package com.oplus.dmp.sdk.search.bean.jsonserializer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.oplus.dmp.sdk.search.bean.CommonTermOperand;
import com.oplus.dmp.sdk.search.bean.FullSearchOperand;
import com.oplus.dmp.sdk.search.bean.NearOperand;
import com.oplus.dmp.sdk.search.bean.Operator;
import com.oplus.dmp.sdk.search.bean.SearchExpr;
import com.oplus.dmp.sdk.search.bean.SearchTerm;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class SearchExprJsonSerializer implements JsonSerializer<SearchExpr> {
    @Override
    public JsonElement serialize(SearchExpr searchExpr, Type type, JsonSerializationContext context) {
        JsonObject jsonObject = new JsonObject();
        // The empty object is returned before the expression is read, so the result has no "expr"
        // or "terms" keys rather than empty ones.
        if (searchExpr == null) {
            return new JsonObject();
        }
        ArrayList<SearchTerm> searchTermArrayList = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        // One counter runs across all operands so that each "$index" equals the term's position in
        // searchTermArrayList. For example, a term, an operator and a two-term NEAR give "$0", the
        // operator text and "NEAR($1,$2,true,3)", with three entries in "terms".
        int index = 0;
        for (Object symbol : searchExpr.getExpr()) {
            if (symbol instanceof CommonTermOperand) {
                CommonTermOperand commonTermOperand = (CommonTermOperand) symbol;
                searchTermArrayList.add(commonTermOperand.getSearchTerm());
                sb.append("$").append(index);
                index++;
            } else if (symbol instanceof FullSearchOperand) {
                // The term comes from the shared FullSearchOperand instance, not from the symbol
                // being visited.
                searchTermArrayList.add(FullSearchOperand.INSTANCE.getSearchTerm());
                sb.append("$").append(index);
                index++;
            } else if (symbol instanceof NearOperand) {
                sb.append("NEAR(");
                NearOperand nearOperand = (NearOperand) symbol;
                for (SearchTerm searchTerm : nearOperand.getSearchTerms()) {
                    // Every placeholder is followed by a comma, so the keep-order flag and the
                    // distance come straight after the last placeholder inside the parentheses.
                    sb.append("$").append(index).append(",");
                    index++;
                    searchTermArrayList.add(searchTerm);
                }
                sb.append(nearOperand.getKeepOrder())
                        .append(",")
                        .append(nearOperand.getDistance())
                        .append(")");
            } else if (symbol instanceof Operator) {
                // Operators add their toString text with no separator, and symbols of any other
                // type add nothing.
                sb.append(symbol.toString());
            }
        }

        jsonObject.addProperty("expr", sb.toString());
        jsonObject.add("terms", toJsonArray(searchTermArrayList));

        return jsonObject;
    }

    private JsonObject toJsonObject(SearchTerm searchTerm) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("word", searchTerm.word);
        jsonObject.addProperty("wordWeight", searchTerm.wordWeight);
        jsonObject.addProperty("field", searchTerm.field);
        jsonObject.addProperty("boost", searchTerm.boost);
        jsonObject.addProperty("isSynonym", searchTerm.isSynonym);
        jsonObject.addProperty("freq", searchTerm.freq);
        jsonObject.addProperty("isRewriteQuery", searchTerm.isRewriteQuery);
        SearchTerm.MatchPattern pattern = searchTerm.matchPattern;
        // A null pattern, or an enum value without a case below, is written as "UNKNOWN".
        String enumStr = "UNKNOWN";
        if (pattern != null) {
            switch (searchTerm.matchPattern) {
                case TOTAL_HIT:
                    enumStr = "TOTAL_HIT";
                    break;
                case PREFIX:
                    enumStr = "PREFIX";
                    break;
                case SUFFIX:
                    enumStr = "SUFFIX";
                    break;
                case SUBSTRING:
                    enumStr = "SUBSTRING";
                    break;
            }
        }
        jsonObject.addProperty("matchPattern", enumStr);
        return jsonObject;
    }

    private JsonArray toJsonArray(List<? extends SearchTerm> terms) {
        JsonArray jsonArray = new JsonArray();
        // The capacity is the collection's size, or 10 when the iterable is not a Collection.
        List<JsonObject> jsonObjects = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(terms, 10));
        for (SearchTerm searchTerm : terms) {
            jsonObjects.add(toJsonObject(searchTerm));
        }
        for (JsonObject jsonObject : jsonObjects) {
            jsonArray.add(jsonObject);
        }
        return jsonArray;
    }
}
