/*
 * Holds one weighted search word bound to a field and serializes itself to JSON with GsonHelper.
 * Its defaults are word weight 1.0, boost 1.0, frequency 1, total-hit matching, and no synonym or
 * rewrite flag. The constructor overloads set successively longer groups of these fields. The
 * static buildTermsFrom overloads turn an array of words into terms in the same order, either
 * sharing one weight or boost across all words or taking it per word by index.
 */
package com.oplus.dmp.sdk.search.bean;

import com.google.gson.annotations.SerializedName;
import com.oplus.dmp.sdk.common.utils.GsonHelper;

import java.util.ArrayList;
import java.util.List;

public class SearchTerm {
    public String word;
    public String field;
    public double wordWeight = 1.0d;
    public boolean isRewriteQuery = false;
    public double boost = 1.0d;
    public MatchPattern matchPattern= MatchPattern.TOTAL_HIT;
    public boolean isSynonym = false;
    public int freq = 1;

    /**
     * The SerializedName values are the strings Gson writes and reads for each pattern.
     */
    public enum MatchPattern{
        @SerializedName("Prefix") PREFIX,
        @SerializedName("Suffix") SUFFIX,
        @SerializedName("Substring") SUBSTRING,
        @SerializedName("TotalHit") TOTAL_HIT
    }

    public SearchTerm(String keyword, String field) {
        this.word = keyword;
        this.field = field;
    }

    public SearchTerm(String keyword, String field, double wordWeight, double boostWeight) {
        this.word = keyword;
        this.field = field;
        this.wordWeight = wordWeight;
        this.boost = boostWeight;
    }

    /**
     * The isSymbol argument is stored in isSynonym.
     */
    public SearchTerm(String keyword, String field, double wordWeight, double boostWeight,
            boolean isSymbol) {
        this.word = keyword;
        this.field = field;
        this.wordWeight = wordWeight;
        this.boost = boostWeight;
        this.isSynonym = isSymbol;
    }

    public SearchTerm(String keyword, String field, double wordWeight, double boostWeight,
            boolean isSymbol, int freq) {
        this.word = keyword;
        this.field = field;
        this.wordWeight = wordWeight;
        this.boost = boostWeight;
        this.isSynonym = isSymbol;
        this.freq = freq;
    }

    public static List<SearchTerm> buildTermsFrom(String[] words, String field) {
        // The float literal 1.0f widens to the double 1.0.
        return buildTermsFrom(words, field, 1.0f, 1.0f);
    }

    public static List<SearchTerm> buildTermsFrom(String[] words, String field, double wordsWeight) {
        return buildTermsFrom(words, field, wordsWeight, 1.0f);
    }

    public static List<SearchTerm> buildTermsFrom(String[] words, String field, double wordsWeight,
            double terBoostWeight) {
        // An empty words array gives an empty list; a null array throws NullPointerException at
        // words.length.
        final List<SearchTerm> searchTerms = new ArrayList<>(words.length);
        for (String keyword : words) {
            searchTerms.add(new SearchTerm(keyword, field, wordsWeight, terBoostWeight));
        }
        return searchTerms;
    }

    public static List<SearchTerm> buildTermsFrom(String[] words, String field, double[] wordsWeight,
        double terBoostWeight) {
        final List<SearchTerm> searchTerms = new ArrayList<>(words.length);
        for (int i = 0; i < words.length; i++) {
            // wordsWeight must be at least as long as words, or ArrayIndexOutOfBoundsException is
            // thrown; extra weights are ignored.
            searchTerms.add(new SearchTerm(words[i], field, wordsWeight[i], terBoostWeight));
        }
        return searchTerms;
    }

    public static List<SearchTerm> buildTermsFrom(String[] words, String[] wordFields,
        double[] wordsWeight, double[] terBoostWeight) {
        final List<SearchTerm> searchTerms = new ArrayList<>(words.length);
        for (int i = 0; i < words.length; i++) {
            // Each parallel array must be at least as long as words, with index i giving the
            // field, weight and boost of word i.
            searchTerms.add(new SearchTerm(words[i], wordFields[i], wordsWeight[i], terBoostWeight[i]));
        }
        return searchTerms;
    }
    @Override
    public String toString() {
        return GsonHelper.toJson(this);
    }
}
