/*
 * Works out where a preference sits within a card of grouped rows and passes that result to a row
 * layout that can draw it. getCardPosition looks only at the visible siblings in the preference's
 * parent group and checks the nearest visible neighbour on each side. A neighbour that cannot join
 * the card ends the card on that side. The outcome is a code from 1 to 4 (top, middle, bottom,
 * single card), or 0 when the preference has no parent. applyPositionInGroup then hands that code
 * to the view.
 */
package com.garberex.appcompat.cardlist;

import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;

import com.garberex.appcompat.preference.COUICardSupportInterface;
import com.garberex.appcompat.preference.ListSelectedItemLayout;

import java.util.ArrayList;

public class COUICardListHelper {

    /**
     * 获取在卡片列表中，Preference的位置
     *
     * @param preference 目标Preference
     * @return 在卡片列表中，Preference的位置
     */
    public static int getCardPosition(Preference preference) {
        // Stays 0 when there is no parent group, so callers get 0 rather than one of the four card
        // codes.
        int ret = 0;
        PreferenceGroup preferenceGroup = preference.getParent(); // 获取目标Preference的父容器
        if (preferenceGroup != null) {
            // Hidden siblings are left out here, so a hidden row between two visible rows does not
            // break their card.
            ArrayList<Preference> visiblePreferenceList = new ArrayList<>(); // 可见的Preference集合
            for (int i = 0; i < preferenceGroup.getPreferenceCount(); i++) {
                Preference p = preferenceGroup.getPreference(i);
                if (p.isVisible()) {
                    visiblePreferenceList.add(p);
                }
            }
            int visiblePreferenceCount = visiblePreferenceList.size(); // 可见的Preference数量
            for (int index = 0; index < visiblePreferenceCount; index++) { // 获取目标Preference的索引
                if (preference == visiblePreferenceList.get(index)) {
                    ret = index;
                    break;
                }
            }
            Preference previousPreference = null; // 记录目前Preference的上一个可见Preference
            if (ret > 0) {
                previousPreference = visiblePreferenceList.get(ret - 1);
            }
            Preference nextPreference = null; // 记录目前Preference的下一个可见Preference
            if (ret < visiblePreferenceCount - 1) {
                nextPreference = visiblePreferenceList.get(ret + 1);
            }
            // Inside a PreferenceScreen, a neighbour continues the card only if it implements
            // COUICardSupportInterface and isSupportCardUse() returns true. In any other group, a
            // neighbour ends the card only if it is a PreferenceCategory. For example, with
            // visible [category, A, B, C] in a screen where A to C support cards, A gets 1, B gets
            // 2 and C gets 3.
            if (previousPreference == null || (preferenceGroup instanceof PreferenceScreen ? !(previousPreference instanceof COUICardSupportInterface
                    && ((COUICardSupportInterface) previousPreference).isSupportCardUse()) : previousPreference instanceof PreferenceCategory)) { // 目标preference已经是顶部
                if (nextPreference == null || (preferenceGroup instanceof PreferenceScreen ? !(nextPreference instanceof COUICardSupportInterface
                        && ((COUICardSupportInterface) nextPreference).isSupportCardUse()) : nextPreference instanceof PreferenceCategory)) { // 目标preference同时也是底部（单张卡片）
                    ret = 4;
                } else { // 目标preference不是底部，顶部圆角（上卡片）
                    ret = 1;
                }
            } else { // 目标preference不是顶部
                if (nextPreference == null || (preferenceGroup instanceof PreferenceScreen ? !(nextPreference instanceof COUICardSupportInterface
                        && ((COUICardSupportInterface) nextPreference).isSupportCardUse()) : nextPreference instanceof PreferenceCategory)) { // 目标preference是底部，底部圆角（下卡片）
                    ret = 3;
                } else { // 目标preference不是底部，中间（为中间卡片）
                    ret = 2;
                }
            }
        }
        return ret;
    }

    /**
     * 找到View中的ListSelectedItemLayout
     *
     * @param ret  卡片位置，见 getCardPosition
     * @param view 目标view
     */
    public static void applyPositionInGroup(int ret, View view) {
        // Only a view that is itself a ListSelectedItemLayout receives the position. Any other
        // view is left unchanged, and its children are not searched.
        if (view instanceof ListSelectedItemLayout) {
            ((ListSelectedItemLayout) view).setPositionInGroup(ret);
        }
    }
}
