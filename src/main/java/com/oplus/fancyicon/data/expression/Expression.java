/*
 * Parses expression text from a manifest into a tree of Expression nodes and evaluates the tree
 * against a Variables. build runs a recursive-descent Parser. The Parser works up the precedence
 * levels from || to * / %, then handles unary operators, then operands: literals, variables and
 * function calls. Every node computes a double in evaluate; evaluateStr formats that number by
 * default, and nodes that handle text override it. The parser signals errors with
 * IllegalArgumentException, which build logs and turns into null.
 */
package com.oplus.fancyicon.data.expression;

import android.text.TextUtils;

import com.oplus.fancyicon.ScreenElementRoot;
import com.oplus.fancyicon.data.Variables;
import com.oplus.fancyicon.util.LogUtil;
import com.oplus.fancyicon.util.Utils;

import java.util.ArrayList;

/**
 * An expression of a fancy icon manifest: numbers, 'strings', #number and @string variables,
 * functions, unary - and !, and the binary operators * / % + - < > <= >= == != && ||.
 */
public abstract class Expression {
    private static final String TAG = "Expression";

    public abstract double evaluate(Variables variables);

    public String evaluateStr(Variables variables) {
        // Text comes from the numeric value through Utils.doubleToString unless a subclass
        // overrides this.
        return Utils.doubleToString(evaluate(variables));
    }

    public boolean isNull(Variables variables) {
        return false;
    }

    public abstract void accept(ExpressionVisitor visitor);

    /** The parsed expression, or null when exp is empty or doesn't parse. */
    public static Expression build(String exp, ScreenElementRoot root) {
        // Input that is only whitespace is treated as empty.
        if (TextUtils.isEmpty(exp) || TextUtils.isEmpty(exp.trim())) {
            return null;
        }
        try {
            Parser parser = new Parser(exp, root);
            Expression result = parser.parseBinary(0);
            parser.skipSpaces();
            // Leftover text means the input was not one expression: "1 2" parses 1 and then fails
            // at the 2.
            if (!parser.atEnd()) {
                throw new IllegalArgumentException("unexpected text at " + parser.mPos);
            }
            return result;
        } catch (IllegalArgumentException e) {
            LogUtil.e(TAG, "bad expression \"" + exp + "\": " + e.getMessage());
            return null;
        }
    }

    private static final class Parser {
        /**
         * Levels run from lowest to highest precedence. Within a level, a two-character operator
         * must come before its one-character prefix, or "<=" would match "<" and leave "=".
         */
        private static final String[][] LEVELS = {
                {"||"}, {"&&"}, {"==", "!="}, {"<=", ">=", "<", ">"}, {"+", "-"}, {"*", "/", "%"}};
        private final String mText;
        private final ScreenElementRoot mRoot;
        /**
         * Index of the next unread character; all parse methods share it and advance it as they
         * consume text.
         */
        int mPos;

        Parser(String text, ScreenElementRoot root) {
            mText = text;
            mRoot = root;
        }

        boolean atEnd() {
            return mPos >= mText.length();
        }

        void skipSpaces() {
            while (!atEnd() && Character.isWhitespace(mText.charAt(mPos))) {
                mPos++;
            }
        }

        private String matchOperator(int level) {
            skipSpaces();
            for (String op : LEVELS[level]) {
                if (mText.startsWith(op, mPos)) {
                    return op;
                }
            }
            return null;
        }

        Expression parseBinary(int level) {
            if (level == LEVELS.length) {
                return parseUnary();
            }
            // Each operand comes from the next higher level, and the loop groups operators to the
            // left: 8 - 3 - 2 becomes (8 - 3) - 2 = 3, and in 1 + 2 * 3 the * stays inside the
            // right operand.
            Expression left = parseBinary(level + 1);
            String op;
            while ((op = matchOperator(level)) != null) {
                mPos += op.length();
                left = new BinaryExpression(left, op, parseBinary(level + 1));
            }
            return left;
        }

        private Expression parseUnary() {
            skipSpaces();
            if (atEnd()) {
                throw new IllegalArgumentException("operand missing");
            }
            char c = mText.charAt(mPos);
            // Prefix operators nest to the right: --1 reads as -(-1), and 3 - -2 reads as 3 - (-2)
            // because the binary - is matched before the unary one.
            if (c == '-' || c == '!') {
                mPos++;
                return new UnaryExpression(c, parseUnary());
            }
            return parsePrimary();
        }

        private Expression parsePrimary() {
            char c = mText.charAt(mPos);
            // A group in parentheses restarts at the lowest level, so any expression can appear
            // inside.
            if (c == '(') {
                mPos++;
                Expression inner = parseBinary(0);
                expect(')');
                return inner;
            }
            if (c == '\'') {
                // Strings have no escapes: the text runs to the next single quote.
                int end = mText.indexOf('\'', mPos + 1);
                if (end == -1) {
                    throw new IllegalArgumentException("unclosed string");
                }
                String value = mText.substring(mPos + 1, end);
                mPos = end + 1;
                return new StringExpression(value);
            }
            if (c == '#' || c == '@') {
                mPos++;
                // Names may contain dots, so #obj.prop reads the whole dotted name in the
                // object.property form.
                String name = readName();
                if (name.isEmpty()) {
                    throw new IllegalArgumentException("variable name missing");
                }
                return c == '#' ? new NumberVariableExpression(name, mRoot)
                        : new StringVariableExpression(name, mRoot);
            }
            // Digits and dots are taken greedily and checked by parseDouble, so .5 works but 1.2.3
            // fails.
            if (Character.isDigit(c) || c == '.') {
                int start = mPos;
                while (!atEnd() && (Character.isDigit(mText.charAt(mPos)) || mText.charAt(mPos) == '.')) {
                    mPos++;
                }
                try {
                    return new NumberExpression(Double.parseDouble(mText.substring(start, mPos)));
                } catch (NumberFormatException e) {
                    throw new IllegalArgumentException("bad number at " + start);
                }
            }
            // Anything else must be a function name followed by '('; a bare name such as abc fails
            // with "'(' expected".
            String name = readName();
            if (name.isEmpty()) {
                throw new IllegalArgumentException("unexpected '" + c + "' at " + mPos);
            }
            expect('(');
            ArrayList<Expression> args = new ArrayList<>();
            skipSpaces();
            // An immediate ')' gives an empty argument list, which FunctionExpression rejects
            // because every known function needs at least one argument.
            if (!atEnd() && mText.charAt(mPos) == ')') {
                mPos++;
            } else {
                while (true) {
                    // Each argument is a full expression, and arguments are separated by commas.
                    args.add(parseBinary(0));
                    skipSpaces();
                    if (!atEnd() && mText.charAt(mPos) == ',') {
                        mPos++;
                        continue;
                    }
                    expect(')');
                    break;
                }
            }
            return new FunctionExpression(name, args.toArray(new Expression[0]));
        }

        private String readName() {
            int start = mPos;
            while (!atEnd() && (Character.isLetterOrDigit(mText.charAt(mPos))
                    || mText.charAt(mPos) == '_' || mText.charAt(mPos) == '.')) {
                mPos++;
            }
            return mText.substring(start, mPos);
        }

        /**
         * Skips leading whitespace, then consumes exactly the given character or fails with its
         * position.
         */
        private void expect(char c) {
            skipSpaces();
            if (atEnd() || mText.charAt(mPos) != c) {
                throw new IllegalArgumentException("'" + c + "' expected at " + mPos);
            }
            mPos++;
        }
    }
}
