/*
 * Wraps a checked infix symbol list as a search expression that serializes to JSON through the
 * search-request Gson, and provides Builder to assemble it. Builder methods add clauses in call
 * order. A clause's joining operator is emitted only when the builder already holds symbols, so
 * the first clause has no leading operator. Term lists may be wrapped in brackets, and query
 * strings are split into single-character terms that form a NearOperand. build runs ExprBuilder's
 * infix check, and the resulting SearchExpr holds the builder's own list.
 */
package com.oplus.dmp.sdk.search.bean;

import com.oplus.dmp.sdk.common.log.Logger;
import com.oplus.dmp.sdk.common.utils.GsonHelper;

import java.util.ArrayList;
import java.util.List;

public class SearchExpr {
    public ArrayList<? super Symbol> mExpr;
    /**
     * A single FullSearchOperand, which passes the infix check as a lone operand.
     */
    public static final SearchExpr INTERNAL_FULL_SEARCH_EXPR = new Builder(
            FullSearchOperand.INSTANCE).build();

    private SearchExpr(ArrayList<? super Symbol> expr) {
        mExpr = expr;
    }

    public ArrayList<? super Symbol> getExpr() {
        return mExpr;
    }

    @Override
    public String toString() {
        return GsonHelper.getGsonOfSearchRequest().toJson(mExpr);
    }

    @SuppressWarnings("SameParameterValue")
    public static class Builder extends ExprBuilder<Operator, Operand> {
        private static final String TAG = "SearchExpr.Builder";

        public Builder(String query, String field) {
            // query.split("") yields one string per character, so "abc" gives terms "a", "b" and
            // "c", each with word weight Integer.MAX_VALUE and boost 1.0; an empty query yields
            // one empty term.
            super(new NearOperand(SearchTerm.buildTermsFrom(query.split(""), field, Integer.MAX_VALUE, 1.0d)));
        }

        public Builder(Operand expr) {
            super(expr);
        }

        public Builder(SearchTerm term) {
            super(new CommonTermOperand(term));
        }

        public Builder() {
            super();
        }

        @Override
        public Builder addBrackets() {
            super.addBrackets();
            return this;
        }

        public Builder addExprBoolClause(SearchExpr expr, Operator operator, boolean needBrackets) {
            // A null or empty expression is skipped entirely, so no operator or brackets are added
            // for it.
            if (expr == null || expr.getExpr().isEmpty()) {
                Logger.i(TAG, "add null or empty Search Expr,just return");
                return this;
            }

            // The operator only joins the clause to earlier content; on an empty builder the
            // clause becomes the first symbol.
            if (!super.isExprEmpty()) {
                super.addOperator(operator);
            }
            if (needBrackets) {
                super.addLeftBracket();
            }
            // Appends the other expression's symbols one by one into this builder's list; the
            // other expression's list is left as it is.
            addExpr(expr.mExpr);
            if (needBrackets) {
                super.addRightBracket();
            }
            return this;
        }

        @Override
        public Builder addLeftBracket() {
            super.addLeftBracket();
            return this;
        }

        @Override
        public Builder addOperand(Operand expr) {
            super.addOperand(expr);
            return this;
        }

        public Builder addOperand(Operand expr, int index) {
            // Inserts at index and shifts later symbols right; whether the result is still legal
            // infix is only checked at build.
            mExpr.add(index, expr);
            return this;
        }

        @Override
        public Builder addOperator(Operator expr) {
            super.addOperator(expr);
            return this;
        }

        public Builder addOperator(Operator expr, int index) {
            mExpr.add(index, expr);
            return this;
        }

        @Override
        public Builder addRightBracket() {
            super.addRightBracket();
            return this;
        }

        public Builder addTerm(SearchTerm term) {
            super.addOperand(new CommonTermOperand(term));
            return this;
        }

        public Builder addTermBoolClause(SearchTerm searchTerm, Operator operator) {
            Operand operand = new CommonTermOperand(searchTerm);
            if (!super.isExprEmpty()) {
                super.addOperator(operator);
            }
            super.addOperand(operand);
            return this;
        }

        public Builder addTermsBoolClause(List<SearchTerm> searchTerms, Operator opInClause,
                Operator opBetweenClause) {
            return addTermsBoolClause(searchTerms, opInClause, opBetweenClause, true);
        }

        public Builder addTermsBoolClause(List<SearchTerm> searchTerms, Operator opInClause,
                Operator opBetweenClause, boolean needBrackets) {
            if (searchTerms == null || searchTerms.isEmpty()) {
                Logger.i(TAG, "add null or empty searchTerms,just skip");
                return this;
            }

            // opInClause joins the whole clause to earlier content, while opBetweenClause goes
            // between the terms, e.g. a builder holding [x] with orHave([a, b], AND) becomes [x,
            // OR, (, a, AND, b, )].
            if (!super.isExprEmpty()) {
                super.addOperator(opInClause);
            }

            if (needBrackets) {
                super.addLeftBracket();
            }

            for (int i = 0; i < searchTerms.size(); i++) {
                super.addOperand(new CommonTermOperand(searchTerms.get(i)));
                if (i != searchTerms.size() - 1) {
                    super.addOperator(opBetweenClause);
                }
            }
            if (needBrackets) {
                super.addRightBracket();
            }
            return this;
        }

        public Builder addTermsInDistanceBoolClause(List<SearchTerm> searchTerms,
                int effectiveDistance, Operator operator) {
            if (!super.isExprEmpty()) {
                super.addOperator(operator);
            }
            // The whole term list becomes a single operand, so this clause adds at most one
            // operator and no brackets.
            super.addOperand(new NearOperand(searchTerms, effectiveDistance));
            return this;
        }

        public Builder andShouldHave(SearchTerm searchTerm) {
            return addTermBoolClause(searchTerm, Operator.ANDSHOULD.INSTANCE);
        }

        public Builder andShouldHave(List<SearchTerm> searchTerms, Operator opBetween) {
            return addTermsBoolClause(searchTerms, Operator.ANDSHOULD.INSTANCE, opBetween);
        }

        public Builder andShouldHaveExpr(SearchExpr exprToAdd) {
            return addExprBoolClause(exprToAdd, Operator.ANDSHOULD.INSTANCE, true);
        }

        public SearchExpr build() {
            // Throws IllegalArgumentException when checkExpr fails; the returned SearchExpr holds
            // the builder's list, so later edits through this builder change it too.
            return new SearchExpr(buildExpr());
        }

        @Override
        public boolean isExprEmpty() {
            return super.isExprEmpty();
        }

        public Builder mustHave(SearchTerm searchTerm) {
            return addTermBoolClause(searchTerm, Operator.AND.INSTANCE);
        }

        public Builder mustHave(List<SearchTerm> searchTerms, Operator opBetween) {
            return addTermsBoolClause(searchTerms, Operator.AND.INSTANCE, opBetween);
        }

        public Builder mustHaveExpr(SearchExpr exprToAdd) {
            return addExprBoolClause(exprToAdd, Operator.AND.INSTANCE, true);
        }

        public Builder mustHaveSubQuery(String subQuery, String field) {
            List<SearchTerm> searchTerms = SearchTerm
                    .buildTermsFrom(subQuery.split(""), field, Integer.MAX_VALUE, 1.0d);
            // The distance equals the term count, so "abc" gives three single-character terms with
            // distance 3.
            return mustHaveTermsInDistance(searchTerms, searchTerms.size());
        }

        public Builder mustHaveTermsInDistance(List<SearchTerm> searchTerms,
                int effectiveDistance) {
            return addTermsInDistanceBoolClause(searchTerms, effectiveDistance,
                    Operator.AND.INSTANCE);
        }

        public Builder orHave(SearchTerm searchTerm) {
            return addTermBoolClause(searchTerm, Operator.OR.INSTANCE);
        }

        public Builder orHave(List<SearchTerm> searchTerms, Operator opBetween) {
            return addTermsBoolClause(searchTerms, Operator.OR.INSTANCE, opBetween);
        }

        public Builder orHaveExpr(SearchExpr exprToAdd) {
            return addExprBoolClause(exprToAdd, Operator.OR.INSTANCE, true);
        }

        public Builder orHaveSubQuery(String subQuery, String field) {
            List<SearchTerm> searchTerms = SearchTerm
                    .buildTermsFrom(subQuery.split(""), field, Integer.MAX_VALUE, 1.0d);
            return orHaveTermsInDistance(searchTerms, searchTerms.size());
        }

        public Builder orHaveTermsInDistance(List<SearchTerm> searchTerms, int effectiveDistance) {
            return addTermsInDistanceBoolClause(searchTerms, effectiveDistance,
                    Operator.OR.INSTANCE);
        }

        public Builder remove(int pos) {
            // Removes by position and shifts later symbols left, e.g. removing index 0 from [a,
            // AND, b] leaves [AND, b], which build rejects.
            mExpr.remove(pos);
            return this;
        }

        public Builder shouldHaveSubQuery(String subQuery, String field) {
            List<SearchTerm> searchTerms = SearchTerm
                    .buildTermsFrom(subQuery.split(""), field, Integer.MAX_VALUE, 1.0d);
            return shouldHaveTermsInDistance(searchTerms, searchTerms.size());
        }

        public Builder shouldHaveTermsInDistance(List<SearchTerm> searchTerms,
                int effectiveDistance) {
            // ANDSHOULD is the joining operator for should-have clauses, the same one
            // andShouldHave uses.
            return addTermsInDistanceBoolClause(searchTerms, effectiveDistance,
                    Operator.ANDSHOULD.INSTANCE);
        }
    }
}
