/*
 * Builds the voice-skill card objects handed back to callers. Each static method creates one
 * payload, wraps it in the matching card wrapper, and copies fields into it from a parameter
 * object or from plain arguments. SkillCard is used for plain speech or text, SkillInteractionCard
 * for controls the user can act on, and SkillInteractionResultCard for reporting a settled value.
 * The card keeps a reference to the payload, so fields filled after setPayload still show in the
 * returned card. Interactive and result payloads carry the caller's package name; the TTS and text
 * payloads take none.
 */
package com.oplus.ovoicecommon.bean;

import java.util.ArrayList;
import java.util.List;

public class OVoiceSkillCardFactory {
    private static final String TAG = "OVSS.OVoiceSkillCardFactory";

    /**
     * Private so no instance can be made; every member is static.
     */
    private OVoiceSkillCardFactory() {
    }

    /**
     * Copies all five text fields of the parameter into a Confirm payload; the parameter must not
     * be null, since its getters are called directly.
     */
    public static ISkillInteractionCard createConfirmCard(String packageName, ConfirmParameter parameter) {
        SkillInteractionCard<ConfirmPayload> card = new SkillInteractionCard<>();
        ConfirmPayload confirmPayload = new ConfirmPayload(packageName);
        card.setPayload(confirmPayload);
        confirmPayload.setTtsText(parameter.getTtsText());
        confirmPayload.setDisplayText(parameter.getDisplayText());
        confirmPayload.setItemName(parameter.getItemName());
        // A null confirm or cancel label is replaced by a fixed built-in default, so the payload
        // never holds null for these two; an empty string is kept as given.
        confirmPayload.setConfirmText(parameter.getConfirmText() == null ? "确认" : parameter.getConfirmText());
        confirmPayload.setCancelText(parameter.getCancelText() == null ? "取消" : parameter.getCancelText());
        return card;
    }

    /**
     * Result cards take the settled value directly instead of a parameter object, here the outcome
     * of a confirm prompt under the given item name.
     */
    public static ISkillResultCard createConfirmResultCard(String packageName, String itemName, boolean value) {
        SkillInteractionResultCard<ConfirmResultPayload> card = new SkillInteractionResultCard<ConfirmResultPayload>();
        ConfirmResultPayload confirmResultPayload = new ConfirmResultPayload(packageName);
        card.setPayload(confirmResultPayload);
        confirmResultPayload.setItemName(itemName);
        confirmResultPayload.setItemValue(value);
        return card;
    }

    /**
     * Builds a container card whose list holds one child payload per recognised entry of
     * parameter.getList(), in the same order. Child payloads get only their item fields: unlike
     * the single-control factories, speech and display text are not copied into toggles, seekbars
     * or confirms inside the list. That text is set only on the container.
     */
    public static ISkillInteractionCard createListContainerCard(String packageName, ListContainerParameter parameter) {
        SkillInteractionCard<ListContainerPayload> card = new SkillInteractionCard<>();
        ListContainerPayload listContainerPayload = new ListContainerPayload(packageName);
        card.setPayload(listContainerPayload);
        listContainerPayload.setDisplayText(parameter.getDisplayText());
        listContainerPayload.setItemName(parameter.getItemName());

        ArrayList<InteractionCardPayload> list = new ArrayList<>();
        for (Object o : parameter.getList()) {
            // Entries are matched by instanceof, and anything that is not a Toggle, Seekbar or
            // Confirm parameter, null included, is skipped without error. Example: a list of a
            // toggle, the string "x" and a seekbar yields two child payloads.
            if (o instanceof ToggleParameter) {
                ToggleParameter parameter1 = (ToggleParameter) o;
                TogglePayload togglePayload = new TogglePayload(packageName);
                togglePayload.setItemName(parameter1.getItemName());
                togglePayload.setItemValue(parameter1.getItemValue());
                togglePayload.setItemText(parameter1.getItemText());
                list.add(togglePayload);
            } else if (o instanceof SeekbarParameter) {
                SeekbarParameter parameter1 = (SeekbarParameter) o;
                SeekbarPayload seekbarPayload = new SeekbarPayload(packageName);
                seekbarPayload.setItemName(parameter1.getItemName());
                seekbarPayload.setItemText(parameter1.getItemText());
                seekbarPayload.setItemValue(parameter1.getItemValue());
                seekbarPayload.setMinValue(parameter1.getMinValue());
                seekbarPayload.setMaxValue(parameter1.getMaxValue());
                // The style type is fixed here and in createSeekbarCard, since the parameter has
                // no field for it.
                seekbarPayload.setStyleType("Normal");
                list.add(seekbarPayload);
            } else if (o instanceof ConfirmParameter) {
                ConfirmParameter parameter1 = (ConfirmParameter) o;
                ConfirmPayload confirmPayload = new ConfirmPayload(packageName);
                confirmPayload.setItemName(parameter1.getItemName());
                confirmPayload.setConfirmText(parameter1.getConfirmText() == null ? "确认" : parameter1.getConfirmText());
                confirmPayload.setCancelText(parameter1.getCancelText() == null ? "取消" : parameter1.getCancelText());
                list.add(confirmPayload);
            }
        }

        listContainerPayload.setList(list);
        return card;
    }

    /**
     * Hands the caller's list of result payloads to setList, with no filtering or type check here.
     */
    public static ISkillResultCard createListContainerResultCard(String packageName, String itemName,
                                                                 List<InteractionResultCardPayload> list) {
        SkillInteractionResultCard<ListContainerResultPayload> card = new SkillInteractionResultCard<ListContainerResultPayload>();
        ListContainerResultPayload listContainerResultPayload = new ListContainerResultPayload(packageName);
        card.setPayload(listContainerResultPayload);
        listContainerResultPayload.setItemName(itemName);
        listContainerResultPayload.setList(list);
        return card;
    }

    /**
     * Same copy as the list-container seekbar branch, plus speech and display text. Min and max
     * are copied without checking that the value lies between them, so value 150 with max 100
     * passes through as is.
     */
    public static ISkillInteractionCard createSeekbarCard(String packageName, SeekbarParameter parameter) {
        SkillInteractionCard<SeekbarPayload> card = new SkillInteractionCard<>();
        SeekbarPayload seekbarPayload = new SeekbarPayload(packageName);
        card.setPayload(seekbarPayload);
        seekbarPayload.setItemName(parameter.getItemName());
        seekbarPayload.setItemText(parameter.getItemText());
        seekbarPayload.setItemValue(parameter.getItemValue());
        seekbarPayload.setMinValue(parameter.getMinValue());
        seekbarPayload.setMaxValue(parameter.getMaxValue());
        seekbarPayload.setTtsText(parameter.getTtsText());
        seekbarPayload.setDisplayText(parameter.getDisplayText());
        seekbarPayload.setStyleType("Normal");
        return card;
    }

    public static ISkillResultCard createSeekbarResultCard(String packageName, String itemName, int value) {
        SkillInteractionResultCard<SeekbarResultPayload> card = new SkillInteractionResultCard<SeekbarResultPayload>();
        SeekbarResultPayload seekbarResultPayload = new SeekbarResultPayload(packageName);
        card.setPayload(seekbarResultPayload);
        seekbarResultPayload.setItemName(itemName);
        seekbarResultPayload.setItemValue(value);
        return card;
    }

    /**
     * Speech-only card: a TTSPayload with card type "TTS" and no package name, wrapped in a
     * SkillCard.
     */
    public static ISkillCard createTTSCard(String ttsText) {
        SkillCard<TTSPayload> card = new SkillCard<>();
        TTSPayload payload = new TTSPayload();
        card.setPayload(payload);
        payload.setTtsText(ttsText);
        return card;
    }

    /**
     * TextPayload's no-argument constructor gives card type "PlanText", so this card carries both
     * display and speech text.
     */
    public static ISkillCard createTextCard(String displayText, String ttsText) {
        SkillCard<TextPayload> card = new SkillCard<>();
        TextPayload payload = new TextPayload();
        card.setPayload(payload);
        payload.setTtsText(ttsText);
        payload.setDisplayText(displayText);
        return card;
    }

    /**
     * Copies every field of the toggle parameter, including the speech and display text that the
     * list-container branch leaves out.
     */
    public static ISkillInteractionCard createToggleCard(String packageName, ToggleParameter parameter) {
        SkillInteractionCard<TogglePayload> card = new SkillInteractionCard<>();
        TogglePayload payload = new TogglePayload(packageName);
        card.setPayload(payload);
        payload.setItemName(parameter.getItemName());
        payload.setItemValue(parameter.getItemValue());
        payload.setTtsText(parameter.getTtsText());
        payload.setDisplayText(parameter.getDisplayText());
        payload.setItemText(parameter.getItemText());
        return card;
    }

    /**
     * Mirrors createConfirmResultCard, but with a ToggleResult payload.
     */
    public static ISkillResultCard createToggleResultCard(String packageName, String itemName, boolean value) {
        SkillInteractionResultCard<ToggleResultPayload> card = new SkillInteractionResultCard<>();
        ToggleResultPayload payload = new ToggleResultPayload(packageName);
        card.setPayload(payload);
        payload.setItemName(itemName);
        payload.setItemValue(value);
        return card;
    }
}
