/*
 * Splits a sentence into weighted terms by combining local time detection with a remote analysis
 * service. First the local analyzer finds time spans, and each span flagged as a time entity
 * becomes a time-tagged term. Next the whole sentence and the normalizer names go to the remote
 * proxy in a Bundle, and the JSON reply is parsed into one term list per query. Each time term
 * then replaces the run of remote terms whose words join to form it. Finally every term is
 * numbered with its term index and character offset and wrapped with the detected time entities in
 * an AnalyzedResult, with each stage's duration logged.
 */
package com.oplus.dmp.sdk.analyzer;

import android.os.Bundle;
import android.util.Pair;

import com.android.launcher3.TimeCostFormatter;
import com.google.gson.reflect.TypeToken;
import com.oplus.dmp.sdk.GlobalContext;
import com.oplus.dmp.sdk.analyzer.bean.AnalyzedResult;
import com.oplus.dmp.sdk.analyzer.bean.AnalyzedTerm;
import com.oplus.dmp.sdk.analyzer.local.LocalAnalyzer;
import com.oplus.dmp.sdk.analyzer.timeextractor.TimeNerCollection;
import com.oplus.dmp.sdk.analyzer.tokenizer.Normalizer;
import com.oplus.dmp.sdk.common.exception.BaseException;
import com.oplus.dmp.sdk.common.exception.ParseException;
import com.oplus.dmp.sdk.common.log.Logger;
import com.oplus.dmp.sdk.common.utils.GsonHelper;
import com.oplus.dmp.sdk.connector.AnalyzeServiceProxy;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * default analyzer implement.
 */
public class DefaultAnalyzer implements IAnalyzer {
    private static final String TAG = "DefaultAnalyzer";

    // client method
    private static final String METHOD_ANALYZE = "query_analyze";

    // request params key
    private static final String REQUEST_QUERIES_KEY = "queries";
    private static final String REQUEST_NORMALIZER_KEY = "normalizers";
    private static final String SOURCE_KEY = "source";
    private static final String SDK_SOURCE = "sdk";
    private static final String TIME_TAG = "time";

    /**
     * Word class given to every time term built by toTimeTerm.
     */
    private static final String TIME_WORD_CLZ = "t";

    /**
     * Normalizers used by the single-argument analyze, sent by name in the order added: simplified
     * Chinese, then lowercase.
     */
    private static final List<Normalizer> DEFAULT_NORMALIZER =
            new ArrayList<Normalizer>() {{
                add(Normalizer.TO_SIMPLIFIED_CHINESE);
                add(Normalizer.TO_LOWER);
            }};

    // queries analyze result type.
    private static final Type QUERIES_ANALYZE_RESULT_TYPE =
            new TypeToken<List<List<AnalyzedTerm>>>() {
            }.getType();

    private final AnalyzeServiceProxy mRemoteConn = new AnalyzeServiceProxy();

    /**
     * Runs time detection on the raw sentence before the remote call.
     */
    public final LocalAnalyzer mLocalAnalyzer = new LocalAnalyzer();

    /**
     * Wraps the whole query as a single term with weight 0, term and character position 0, and not
     * a stopword.
     */
    private static List<AnalyzedTerm> analyzeForTimeTerm(String query) {
        AnalyzedTerm term =
                new AnalyzedTerm(
                        query,
                        0.0,
                        0,
                        0,
                        false);
        ArrayList<AnalyzedTerm> re = new ArrayList<>();
        re.add(term);
        return re;
    }

    /**
     * Returns the mean weight over the inclusive index range start..end, hence the divisor
     * charCount + 1. For example, indexes 2..4 with weights 0.3, 0.5 and 0.7 give 1.5 / 3 = 0.5.
     * When end is before start it returns 0.
     */
    private Double averageWeight(List<AnalyzedTerm> terms, int start, int end) {
        int charCount = end - start;
        if (charCount < 0) {
            return 0d;
        }
        double weight = 0.0;
        for (int index = start; index <= end; index++) {
            weight = weight + terms.get(index).getWeight();
        }
        return weight / (charCount + 1);
    }

    /**
     * Besides the queries and normalizer names, the request carries the caller's package name and
     * the fixed source "sdk".
     */
    private static Bundle getAnalyzeRequestBundle(
            ArrayList<String> queries, ArrayList<String> normalizers) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(REQUEST_QUERIES_KEY, queries);
        bundle.putStringArrayList(REQUEST_NORMALIZER_KEY, normalizers);
        bundle.putString("callingPackage", GlobalContext.getPackageName());
        bundle.putString(SOURCE_KEY, SDK_SOURCE);
        return bundle;
    }

    /**
     * Mutates the terms in place. Each term gets its list index and a character offset equal to
     * the summed lengths of the words before it, so "明天", "下午", "会议" get offsets 0, 2, 4. Only the
     * original-query slot is filled, so the rewrite slot stays null.
     */
    private static AnalyzedResult getAnalyzedResult(
            String sentence,
            List<AnalyzedTerm> analyzedTerms,
            TimeNerCollection collection) {
        int charCustomer = 0;
        for (int index = 0; index < analyzedTerms.size(); index++) {
            AnalyzedTerm analyzedTerm = analyzedTerms.get(index);
            analyzedTerm.setTermPos(index);
            analyzedTerm.setCharacterPos(charCustomer);
            charCustomer = charCustomer + analyzedTerm.getWord().length();
        }
        AnalyzedResult.AnalyzedQuery analyzedQuery = new AnalyzedResult.AnalyzedQuery(
                sentence, analyzedTerms, collection.getTimeNerInfos());
        AnalyzedResult analyzedResult = new AnalyzedResult();
        analyzedResult.setOriginalQueryAnalyzeResult(analyzedQuery);
        return analyzedResult;
    }

    /**
     * For each start index, appends the following words while the joined text is still a prefix of
     * the target and no longer than it. On an exact match, terms start..end are replaced by the
     * time term, carrying their average weight, and scanning resumes after end. Otherwise the term
     * at start is copied and start advances by one. For example, "下", "午", "三点" with target "下午"
     * become "下午", "三点". A target that cuts across a term boundary is never merged. The same
     * object is added at every match, so it keeps the weight of the last match.
     */
    private List<AnalyzedTerm> mergeTerm(List<AnalyzedTerm> terms, AnalyzedTerm timeTerm) {
        String target = timeTerm.getWord();
        if (target == null || target.isEmpty()) {
            return terms;
        }
        List<AnalyzedTerm> newTerms = new ArrayList<>();
        int start = 0;
        int size = terms.size();
        while (start < size) {
            boolean findSubStr = false;
            StringBuilder sSb = new StringBuilder();
            for (int end = start; end < size; end++) {
                sSb.append(terms.get(end).getWord());
                // Stops extending once the joined text is longer than the target or has stopped
                // being a prefix of it.
                if (sSb.length() > timeTerm.getWord().length()
                        || !target.startsWith(sSb.toString())
                ) {
                    break;
                }
                // Still a strict prefix, so the next term is tried.
                if (!sSb.toString().equals(target)) {
                    continue;
                }
                timeTerm.setWeight(averageWeight(terms, start, end));
                newTerms.add(timeTerm);
                start = end + 1;
                findSubStr = true;
                break;
            }
            if (findSubStr) {
                continue;
            }
            newTerms.add(terms.get(start));
            start++;
        }

        return newTerms;
    }

    /**
     * The weight of 0 is a placeholder that mergeTerm overwrites with the averaged weight when the
     * word is found. The term is marked with the time word class and the "time" tag.
     */
    private static AnalyzedTerm toTimeTerm(String word) {
        AnalyzedTerm analyzedTerm = new AnalyzedTerm(word, 0, 0, 0, false);
        analyzedTerm.setWordClass(TIME_WORD_CLZ);
        analyzedTerm.addTag(TIME_TAG);
        return analyzedTerm;
    }

    /**
     * Uses the default normalizers.
     */
    @Override
    public AnalyzedResult analyze(String query) throws BaseException, ParseException {
        List<Normalizer> normalizers = DEFAULT_NORMALIZER;
        return analyze(query, normalizers);
    }

    @Override
    public AnalyzedResult analyze(String sentence, List<Normalizer> normalizers)
            throws ParseException {
        long startTimetm = System.currentTimeMillis();
        TimeNerCollection timeNerCollection = mLocalAnalyzer.detectorTime(sentence);
        long prepareTime = System.currentTimeMillis();
        Logger.i(TAG, TimeCostFormatter
                .format(prepareTime - startTimetm, "] ms", new StringBuilder("prepare segment queries cost [")));
        // The extracted query is a sequence of (text, isTimeEntity) pieces, and only the flagged
        // pieces become time terms.
        List<Pair<String, Boolean>> processedQuery =
                timeNerCollection.getExtractedQuery();
        ArrayList<String> queries = new ArrayList<>();
        queries.add(sentence);
        List<AnalyzedTerm> timeTerms = new ArrayList<>();
        for (int index = 0; index < processedQuery.size(); index++) {
            Pair<String, Boolean> currentPs = processedQuery.get(index);
            boolean isTimeEntity = currentPs.second;
            if (isTimeEntity) {
                timeTerms.add(toTimeTerm(currentPs.first));
            }
        }
        long startTime = System.currentTimeMillis();
        // Normalizer names are sent in list order.
        Bundle bundle = getAnalyzeRequestBundle(queries,
                (ArrayList<String>) normalizers.stream().map(Normalizer::getName).collect(
                        Collectors.toCollection(ArrayList::new)));
        // Blocking call; the reply is JSON text parsed below.
        String response = mRemoteConn.analyze(bundle);
        long endTime = System.currentTimeMillis();

        Logger.i(TAG, TimeCostFormatter.format(endTime - startTime, "] ms",
                new StringBuilder("callSafely cost = [")));

        startTime = System.currentTimeMillis();
        List<List<AnalyzedTerm>> queriesAnalyzedTerms =
                GsonHelper.from(response, QUERIES_ANALYZE_RESULT_TYPE);
        endTime = System.currentTimeMillis();
        // A reply Gson cannot turn into a list is reported as a ParseException.
        if (queriesAnalyzedTerms == null) {
            throw new ParseException("parse analyzed terms from remote response failed!");
        }
        Logger.i(TAG, TimeCostFormatter
                .format(endTime - startTime, "] ms", new StringBuilder("Gson parse cost = [")));
        List<AnalyzedTerm> originalAnalyzedTerms = queriesAnalyzedTerms.get(0);
        if (originalAnalyzedTerms == null) {
            throw new ParseException("parse analyzed terms from remote response failed!");
        }
        startTime = System.currentTimeMillis();
        // Time terms are merged one after another, each on the previous output. A later time term
        // therefore matches only remote terms that an earlier merge has not already absorbed.
        for (AnalyzedTerm analyzedTerm : timeTerms) {
            originalAnalyzedTerms = mergeTerm(originalAnalyzedTerms, analyzedTerm);
        }
        // Positions are assigned after merging, so each merged time term counts as one position.
        AnalyzedResult result =
                getAnalyzedResult(
                        sentence, originalAnalyzedTerms, timeNerCollection);
        endTime = System.currentTimeMillis();
        Logger.i(TAG, "post preprocess cost = [" + (endTime - startTime) + "] ms");
        return result;
    }
}
