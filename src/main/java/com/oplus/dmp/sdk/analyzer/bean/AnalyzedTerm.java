/*
 * A single token of analysis: its word, word class, weight, term index, character offset, stopword
 * flag, synonyms and tags. Gson SerializedName keys let the remote JSON reply parse straight into
 * it. Equality and hashing use the word alone, so terms with the same word but different weights
 * or positions are equal and collapse in sets and maps.
 */
package com.oplus.dmp.sdk.analyzer.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

/**
 * 单个分词信息.
 */
public class AnalyzedTerm {

    @SerializedName("word")
    private String word;

    @SerializedName("wordClass")
    private String wordClass;

    @SerializedName("weight")
    private double weight;

    /**
     * Index among the query's terms; DefaultAnalyzer overwrites it after merging.
     */
    @SerializedName("termPos")
    private int termPos = 0;

    /**
     * Offset in characters from the start of the joined words, also overwritten by
     * DefaultAnalyzer.
     */
    @SerializedName("characterPos")
    private int characterPos = 0;
    @SerializedName("isStopword")
    private boolean isStopword;

    /**
     * The list object is never replaced; synonyms are only appended.
     */
    @SerializedName("synTerms")
    private final List<SynTerm> synTerms = new ArrayList<>();

    /**
     * Being a set, a tag that is already present is added only once.
     */
    @SerializedName("tags")
    private HashSet<String> tags = new HashSet<>();

    public AnalyzedTerm(String word) {
        this.word = word;
    }

    public void addSynTerm(SynTerm synTerm) {
        this.synTerms.add(synTerm);
    }

    public void addTag(String tag) {
        this.tags.add(tag);
    }

    public void addTags(List<String> tags) {
        this.tags.addAll(tags);
    }

    /**
     * A default term has weight 1.0, the given termPos and the default characterPos of 0.
     */
    public static AnalyzedTerm buildDefaultInstance(String word, int termPos) {
        // Also marks the term as not a stopword.
        return new AnalyzedTerm(word, 1.0, termPos, 0, false);
    }

    /**
     * Only the word is compared, and classes must match exactly, so a subclass instance is never
     * equal to this class.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        AnalyzedTerm that = (AnalyzedTerm) o;

        return Objects.equals(word, that.word);
    }

    public int getCharacterPos() {
        return characterPos;
    }

    /**
     * Returns the live list, so changes the caller makes affect this term.
     */
    public List<SynTerm> getSynTerms() {
        return synTerms;
    }

    /**
     * Returns the live set, so tags added through it stay on this term.
     */
    public HashSet<String> getTags() {
        return tags;
    }

    public int getTermPos() {
        return termPos;
    }

    public double getWeight() {
        return weight;
    }

    public String getWord() {
        return word;
    }

    public String getWordClass() {
        return wordClass;
    }

    @Override
    public int hashCode() {
        return Objects.hash(word);
    }

    public boolean isStopword() {
        return isStopword;
    }

    public void setCharacterPos(int characterPos) {
        this.characterPos = characterPos;
    }

    public void setStopword(boolean stopword) {
        isStopword = stopword;
    }

    public void setTermPos(int termPos) {
        this.termPos = termPos;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public void setWordClass(String wordClass) {
        this.wordClass = wordClass;
    }

    public void addSynTerm(String similarTerm, double score) {
        this.synTerms.add(new SynTerm(similarTerm, score));
    }

    /**
     * An immutable pair of a synonym word and its similarity score.
     */
    public static class SynTerm {
        @SerializedName("synWord")
        private final String synWord;
        @SerializedName("similarity")
        private final double similarity;

        public SynTerm(String synWord, double similarity) {
            this.synWord = synWord;
            this.similarity = similarity;
        }

        public double getSimilarity() {
            return similarity;
        }


        public String getSynWord() {
            return synWord;
        }
    }

    /**
     * Leaves word and word class null, weight 0 and positions 0.
     */
    public AnalyzedTerm() {
    }

    /**
     * Word class stays null, and tags and synonyms start empty.
     */
    public AnalyzedTerm(
            String word,
            double weight,
            int termPos,
            int characterPos,
            boolean isStopword
    ) {
        this.word = word;
        this.weight = weight;
        this.isStopword = isStopword;
        this.termPos = termPos;
        this.characterPos = characterPos;
    }

}
