/*
 * Groups three callback contracts for a scene shown over the recents view: IShow decides whether
 * and when to show it, IRelease removes it and IUpdate refreshes it, each acting on the
 * OplusRecentsViewImpl it is handed. Each contract carries a Reason enum whose desc is a readable
 * label for why the action was requested.
 */
package com.oplus.quickstep.dynamictask;

import androidx.annotation.NonNull;

import com.android.quickstep.views.OplusRecentsViewImpl;

public interface IDynamicTaskScene {

    public interface IRelease {

        /**
         * Each constant's desc is a fixed text label; getDesc returns it unchanged.
         */
        enum Reason {
            CLOSE("close"),
            ANIM_LAUNCH_TASK("anim launch task"),
            LAUNCH_TASK("launch task"),
            PULL_LAUNCH_TASK("pull launch task start"),
            EXIT_RECENT("exit recents view"),
            WINDOW_MODE_CHANGED("window mode changed"),
            REMOVE("remove task"),
            CLEAR_ALL("clear all"),
            SYSTEM_NOTIFIED("notified exit"),
            RECNET_DETACH("recents view detached"),
            CONTENT_PROTECTED("content protected");

            @NonNull
            private final String desc;

            Reason(String desc) {
                this.desc = desc;
            }

            @NonNull
            public final String getDesc() {
                return desc;
            }
        }

        boolean release(@NonNull OplusRecentsViewImpl<?, ?> recentsView);
    }


    public interface IShow {

        enum Reason {
            OPEN("open"),
            ATTACH_RECENT("attach recents view"),
            ENTER_RECENT("enter recents view"),
            FOCUS_NEW("focus"),
            /**
             * Shares the "focus" label with FOCUS_NEW, so desc alone cannot tell the two apart;
             * compare the enum constants instead.
             */
            FOCUS_CHANGED("focus"),
            ZOOM_HIDE("zoom hide"),
            CONTENT_UNPROTECTED("not protected");

            @NonNull
            private final String desc;

            Reason(String desc) {
                this.desc = desc;
            }

            @NonNull
            public final String getDesc() {
                return desc;
            }

        }

        /**
         * Static copies of the interface defaults that ignore their IShow argument and return the
         * same values, 0 and true.
         */
        final class DefaultImpls {
            public static long delayMillis(IShow show) {
                return 0L;
            }

            public static boolean verifyAllowFirst(IShow show) {
                return true;
            }
        }

        void show(@NonNull OplusRecentsViewImpl<?, ?> recentsView);

        /**
         * Implementations that do not override this always pass the check.
         */
        default boolean verifyAllowFirst() {
            return true;
        }

        /**
         * Without an override, the delay is zero milliseconds.
         */
        default long delayMillis() {
            return 0L;
        }

        boolean allow(@NonNull OplusRecentsViewImpl<?, ?> recentsView);
    }

    public interface IUpdate {

        enum Reason {
            DIM("dim update");

            @NonNull
            private final String desc;

            Reason(String desc) {
                this.desc = desc;
            }

            @NonNull
            public final String getDesc() {
                return desc;
            }
        }

        void update(@NonNull OplusRecentsViewImpl<?, ?> recentsView);
    }

}
