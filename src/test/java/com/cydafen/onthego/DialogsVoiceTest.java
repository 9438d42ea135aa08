package com.cydafen.onthego;

import static com.cydafen.onthego.HelpExchangeTest.hubWith;
import static com.cydafen.onthego.HelpExchangeTest.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.cydafen.onthego.ui.activities.DialogRocketChatActivity;
import com.cydafen.onthego.ui.activities.HomeBaseActivity;
import com.cydafen.onthego.ui.activities.ShowDialogActivity;
import com.cydafen.onthego.ui.activities.VirtualAssistantActivity;
import com.cydafen.onthego.ui.fragments.EnterpriseFragment;
import com.cydafen.onthego.ui.fragments.ExchangeFragment;
import com.cydafen.onthego.ui.fragments.HelpFragment;
import com.cydafen.onthego.util.Utils;
import com.cydafen.stubserver.PushRoutes;
import com.cydafen.stubserver.AccountsRoutes;
import com.cydafen.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The dialogs of a push message and a chat invitation, routed to the page their tab names, and
 * the voice assistant.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsVoiceTest {

    static ShowDialogActivity pushDialog(String message) {
        return pushDialog(new Intent().putExtra("msg", message));
    }

    static ShowDialogActivity pushDialog(Intent intent) {
        String message = intent.getStringExtra("msg");
        ShowDialogActivity dialog = Robolectric.buildActivity(ShowDialogActivity.class, intent).setup().get();
        assertEquals(message, ((TextView) dialog.findViewById(R.id.text_notification)).getText().toString());
        dialog.findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isFinishing());
        return dialog;
    }

    @Test
    public void pushMessageOpensItsPageInTheTabItNames() {
        HomeBaseActivity hub = hubWith(ExchangeFragment.newInstance(""));
        Utils.setCurrentScreen(hub, 3);
        save("PUSH_DATA", "{\"T\":\"3\",\"U\":\"https://tools.vendor.example/mobile/redirect.cfm?page=news\"}");
        pushDialog("New safety bulletin");
        WebView exchange = hub.findViewById(R.id.exchange_web_view);
        assertEquals("https://tools.vendor.example/mobile/redirect.cfm?page=news", shadowOf(exchange).getLastLoadedUrl());
        assertEquals("", StartTest.pref("PUSH_DATA"));
    }

    @Test
    public void pushForTheHelpTabRunsItsCommandThereAndTheActionLogStacksIt() {
        HomeBaseActivity hub = hubWith(HelpFragment.newInstance(""));
        Utils.setCurrentScreen(hub, 3);
        WebView help = hub.findViewById(R.id.help_web_view);
        shadowOf(help).getWebViewClient().onPageFinished(help, shadowOf(help).getLastLoadedUrl());
        // "T" comes as a number text such as "4.0"
        save("PUSH_DATA", "{\"T\":\"4.0\",\"C\":\"showNotice('read me')\"}");
        pushDialog("Read me");
        assertEquals("showNotice('read me')", shadowOf(help).getLastEvaluatedJavascript());

        // while the action log (tab 3) is shown, commands wait on the stack
        save("SELECTED_TAB", "3");
        save("PUSH_DATA", "{\"T\":\"4\",\"U\":\"https://help.vendor.example/later\"}");
        pushDialog("Later");
        assertTrue(Utils.iSPushCommandsToStack(hub));
        assertEquals("{\"T\":\"4\",\"U\":\"https://help.vendor.example/later\"}", StartTest.pref("PUSH_DATA"));
    }

    @Test
    public void pendingNotificationsAreAcknowledgedAndEachOpens() throws Exception {
        StubServer.start();
        save("PUSHTOKEN", "tok-9");
        for (String id : Arrays.asList("41", "42")) {
            java.util.Map<String, String> message = new java.util.HashMap<>();
            message.put("I", id);
            PushRoutes.queue("tok-9", message);
        }
        HomeBaseActivity hub = hubWith(HelpFragment.newInstance(""));
        Utils.setCurrentScreen(hub, 3);
        EnterpriseFragment.bundleData = "[{\"data\":{\"I\":\"41\",\"U\":\"https://help.vendor.example/a\"}},"
                + "{\"data\":{\"I\":\"42\",\"U\":\"https://help.vendor.example/b\"}}]";
        try {
            save("PUSH_DATA", "{\"T\":\"4\"}");
            pushDialog(new Intent().putExtra("msg", "2 new").putExtra("pushBundle", true));
            StartTest.waitFor(() -> PushRoutes.queued("tok-9").isEmpty());
            assertEquals("https://help.vendor.example/b", shadowOf((WebView) hub.findViewById(R.id.help_web_view)).getLastLoadedUrl());
        } finally {
            EnterpriseFragment.bundleData = "";
        }
    }

    @Test
    public void acceptedChatInvitationOpensTheDirectChatOnTheCompanyHost() throws Exception {
        save("ACESS_CODE", AccountsRoutes.accessCode("5|acme"));
        hubWith(new EnterpriseFragment());
        DialogRocketChatActivity invite = Robolectric.buildActivity(DialogRocketChatActivity.class,
                new Intent().putExtra("msg", "Ann wants to chat").putExtra("args", "ann")).setup().get();
        assertEquals("Ann wants to chat", ((TextView) invite.findViewById(R.id.text_rc_notification)).getText().toString());
        invite.findViewById(R.id.btn_accept).performClick();
        assertEquals("http://acme.portal.example/chat/direct/ann?layout=embedded",
                shadowOf(EnterpriseFragment.homeWebView).getLastLoadedUrl());
        assertTrue(invite.isFinishing());
    }

    static Bundle heard(String text) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(text)));
        return bundle;
    }

    /**
     * Opens the assistant, lets it speak its prompt and start listening.
     */
    static VirtualAssistantActivity assistantListening() {
        VirtualAssistantActivity assistant = Robolectric.buildActivity(VirtualAssistantActivity.class, new Intent()
                .putExtra("vttcommand", "voiceToTextBox").putExtra("vttvoicetospeak", "What is the action?")
                .putExtra("commands", "New action")).setup().get();
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("What is the action?", shadowOf(engine).getLastSpokenText());
        shadowOf(engine).getUtteranceProgressListener().onDone("utteranceId");
        shadowOf(Looper.getMainLooper()).idle();
        return assistant;
    }

    @Test
    public void assistantSpeaksListensAndReturnsThePhrase() {
        VirtualAssistantActivity assistant = assistantListening();
        EditText text = assistant.findViewById(R.id.et_commands);
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        recognizer.triggerOnPartialResults(heard("check the"));
        assertEquals("check the", text.getText().toString());
        recognizer.triggerOnResults(heard("check the clear input"));
        assertEquals("", text.getText().toString());
        recognizer.triggerOnResults(heard("check the pump"));
        assertEquals(Activity.RESULT_OK, shadowOf(assistant).getResultCode());
        assertEquals("check the pump", shadowOf(assistant).getResultIntent().getStringExtra("partialResults"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(assistant.isFinishing());
    }

    @Test
    public void recognitionErrorsShowTheirText() {
        save("LANGUAGE", "{\"SORRY_VTT\":\"Pardon?\"}");
        VirtualAssistantActivity assistant = assistantListening();
        EditText text = assistant.findViewById(R.id.et_commands);
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        recognizer.triggerOnError(SpeechRecognizer.ERROR_NETWORK);
        assertEquals("Network error", text.getText().toString());
        recognizer.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        assertEquals("Pardon?", text.getText().toString());
    }
}
