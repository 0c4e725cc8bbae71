/*
 * Runs the mail app's screens under Robolectric and checks what each one shows, stores and starts.
 * Each test seeds the private preferences with an account, delivers mails into the GreenMail
 * mailbox, builds an activity, then fires the speech engine's ready callback to run a fetch.
 * Screens pass control through started intents, which the tests read back and feed into the next
 * activity, while the preferences carry the account and settings across them. The main looper is
 * idled by hand so posted work and dialog clicks land before the assertions.
 */
package com.lannolix.app.sp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.graphics.Typeface;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.ServerSetup;
import com.lannolix.fw.AppConst;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

/** The app's jobs through its screens, against GreenMail as the POP3 server on 127.0.0.1:110. */
@RunWith(RobolectricTestRunner.class)
public class MailAppTest {
	/**
	 * The rule starts the server before each test and stops it after, so every test begins with an
	 * empty mailbox.
	 */
	@Rule
	public final GreenMailRule greenMail = new GreenMailRule(new ServerSetup(110, "127.0.0.1", "pop3"));

	/**
	 * Gives the same preference file and key names the app uses, so the test can both seed and
	 * inspect them.
	 */
	private final AppConst m_Const = new AppConst();
	private GreenMailUser m_User;
	private SharedPreferences m_Pref;

	@Before
	public void setUp() {
		// Login "user" with password "secret"; tests store "wrong" instead to make the POP3 login
		// fail.
		m_User = greenMail.setUser("user@localhost", "user", "secret");
		// Robolectric gives each test a fresh application, so this file starts empty and checks
		// like contains() are meaningful.
		m_Pref = RuntimeEnvironment.getApplication().getSharedPreferences(m_Const.KEY_PREF_USR, Context.MODE_PRIVATE);
	}

	/**
	 * The personal name given here is what the list and speech show as the sender, e.g. "Taro" and
	 * "Mail from Taro".
	 */
	private void deliver(String name, String subject, Date sent, String body) throws Exception {
		MimeMessage msg = new MimeMessage((Session) null);
		msg.setFrom(new InternetAddress("taro@example.com", name));
		msg.setRecipient(Message.RecipientType.TO, new InternetAddress("user@localhost"));
		msg.setSubject(subject);
		msg.setSentDate(sent);
		msg.setText(body);
		m_User.deliver(msg);
	}

	/** A mail as the server keeps it, headers and body in its own text. */
	private void deliverRaw(String text) throws Exception {
		// Parsing raw text lets a test leave out the Date or Subject header, address the user only
		// by Bcc, or build a multipart body, which the setters in deliver would not produce.
		m_User.deliver(new MimeMessage(null, new ByteArrayInputStream(text.getBytes("US-ASCII"))));
	}

	private static Date date(int year, int month, int day, int hour, int min) {
		// GregorianCalendar months are 0-based, so the month is shifted; date(2020, 3, 4, 10, 20)
		// is 4 March 2020 10:20 local time.
		return new GregorianCalendar(year, month - 1, day, hour, min).getTime();
	}

	private void saveAccount(String pass) {
		// commit() writes synchronously, so the activity built next reads these values.
		m_Pref.edit().putString(m_Const.KEY_USER_POP, "user").putString(m_Const.KEY_PASS_POP, pass)
			.putString(m_Const.KEY_POP_SV, "127.0.0.1").commit();
	}

	/** Plays the speech engine: reports ready to the listener NAFM002 gave it, which starts a fetch. */
	private static ShadowTextToSpeech engineReady() {
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		// Each call makes the activity act as if its engine had just started, so calling again
		// runs one more fetch; later tests use that as a second poll.
		tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		return tts;
	}

	/** One list row as the ListView shows it. */
	private static View row(ListActivity a, int position) {
		// A null convertView makes the adapter inflate a fresh row, good for reading texts and for
		// passing to performItemClick.
		return a.getListAdapter().getView(position, null, a.getListView());
	}

	private static TextView rowText(ListActivity a, int position, int id) {
		return (TextView) row(a, position).findViewById(id);
	}

	private static void clickRow(ListActivity a, int position) {
		// Goes through the list's item click listener with the position and adapter id, as a tap
		// would.
		a.getListView().performItemClick(row(a, position), position, a.getListAdapter().getItemId(position));
	}

	private static void idle() {
		// Runs the tasks queued on the main looper, such as work a dialog button click schedules.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		idle();
	}

	private static String nextStarted(Activity a) {
		// getNextStartedActivity removes the intent it returns, so a second call sees only later
		// starts; null means nothing was started.
		Intent next = shadowOf(a).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	private ActivityController<NAFM002Activity> fetchedList() throws Exception {
		saveAccount("secret");
		// setup() drives create, start and resume; no mail is fetched until engineReady fires.
		ActivityController<NAFM002Activity> list = Robolectric.buildActivity(NAFM002Activity.class).setup();
		engineReady();
		return list;
	}

	private ActivityController<NAFM003Activity> openFirstMail(ActivityController<NAFM002Activity> list) {
		NAFM002Activity a = list.get();
		clickRow(a, 0);
		// The detail screen is then built from this same intent, so it receives whatever extras
		// the list put in it.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(NAFM003Activity.class.getName(), next.getComponent().getClassName());
		// Pausing and stopping the list keeps its lifecycle valid for the later
		// restart().start().resume().
		list.pause().stop();
		return Robolectric.buildActivity(NAFM003Activity.class, next).setup();
	}

	@Test
	public void launcherShowsTitleFieldsAndNext() {
		NAFM001Activity a = Robolectric.buildActivity(NAFM001Activity.class).setup().get();
		// Exact title text including its version suffix.
		assertEquals("kuc.SP.mail v1.0", a.getTitle().toString());
		assertNotNull((EditText) a.findViewById(R.id.txt_fm001_user));
		assertNotNull((EditText) a.findViewById(R.id.txt_fm001_pass));
		assertNotNull((EditText) a.findViewById(R.id.txt_fm001_pop));
		assertNotNull((ImageButton) a.findViewById(R.id.btn_fm001_next));
	}

	private NAFM001Activity typeAccount(String pass) {
		NAFM001Activity a = Robolectric.buildActivity(NAFM001Activity.class).setup().get();
		((EditText) a.findViewById(R.id.txt_fm001_user)).setText(" user ");
		((EditText) a.findViewById(R.id.txt_fm001_pass)).setText(" " + pass + " ");
		((EditText) a.findViewById(R.id.txt_fm001_pop)).setText(" 127.0.0.1 ");
		a.findViewById(R.id.btn_fm001_next).performClick();
		return a;
	}

	@Test
	public void accountSetupChecksTheServerThenSavesAndOpensTheList() {
		// The failed login must show an Error dialog, save nothing, keep the screen open and start
		// nothing.
		NAFM001Activity wrong = typeAccount("wrong");
		AlertDialog err = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(err.isShowing());
		assertEquals("Error", shadowOf(err).getTitle().toString());
		assertFalse(m_Pref.contains(m_Const.KEY_USER_POP));
		assertFalse(wrong.isFinishing());
		assertNull(nextStarted(wrong));

		// Works in the same test because the rejection left the preferences empty and GreenMail
		// still holds the user.
		NAFM001Activity ok = typeAccount("secret");
		assertEquals("user", m_Pref.getString(m_Const.KEY_USER_POP, ""));
		assertEquals("secret", m_Pref.getString(m_Const.KEY_PASS_POP, ""));
		assertEquals("127.0.0.1", m_Pref.getString(m_Const.KEY_POP_SV, ""));
		assertEquals(NAFM002Activity.class.getName(), nextStarted(ok));
		assertTrue(ok.isFinishing());
	}

	@Test
	public void savedAccountSkipsAheadToTheList() {
		saveAccount("secret");
		NAFM001Activity a = Robolectric.buildActivity(NAFM001Activity.class).setup().get();
		assertEquals(NAFM002Activity.class.getName(), nextStarted(a));
		assertTrue(a.isFinishing());
	}

	@Test
	public void fetchListsNewestFirstWithoutDuplicates() throws Exception {
		Calendar now = new GregorianCalendar();
		deliver("Hanako", "Old", date(2020, 3, 4, 10, 20), "old body");
		// Dated today, so the row shows only its time "09:05", while the older mail shows
		// "2020/03/04"; these are the shapes comConv_ToDate builds with modes 1 and 0.
		deliver("Taro", "New", date(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DATE), 9, 5), "new body");
		// A mail with no Date header lists last with no date; one sent only by Bcc lists too.
		deliverRaw("From: Jiro <jiro@example.com>\r\nTo: user@localhost\r\nSubject: Undated\r\n\r\nbody");
		// Dated 2 March 2020, so it sorts after the 4 March mail and before the undated one; no To
		// header names the user.
		deliverRaw("From: Saburo <saburo@example.com>\r\nBcc: user@localhost\r\nDate: Mon, 2 Mar 2020 12:00:00 +0000\r\nSubject: Bcc\r\n\r\nbody");
		NAFM002Activity a = fetchedList().get();
		// Order traced: Taro today, Hanako 4 March, Saburo 2 March, Jiro undated at the end.
		assertEquals(4, a.getListAdapter().getCount());
		assertEquals("Taro", rowText(a, 0, R.id.txt_row2_from).getText().toString());
		assertEquals("09:05", rowText(a, 0, R.id.txt_row2_date).getText().toString());
		// Bold subject marks a mail not yet opened.
		assertEquals(Typeface.BOLD, rowText(a, 0, R.id.txt_row2_subject).getTypeface().getStyle());
		assertEquals("2020/03/04", rowText(a, 1, R.id.txt_row2_date).getText().toString());
		assertEquals("Saburo", rowText(a, 2, R.id.txt_row2_from).getText().toString());
		assertEquals("Jiro", rowText(a, 3, R.id.txt_row2_from).getText().toString());
		assertEquals("", rowText(a, 3, R.id.txt_row2_date).getText().toString());

		// A second ready callback fetches the same mailbox again; the count staying at four shows
		// stored mails are not added twice.
		engineReady();
		assertEquals(4, a.getListAdapter().getCount());
	}

	@Test
	public void newMailIsAnnouncedOnce() throws Exception {
		deliver("Taro", "Lunch", date(2020, 3, 4, 10, 20), "body");
		saveAccount("secret");
		ActivityController<NAFM002Activity> list = Robolectric.buildActivity(NAFM002Activity.class).setup();
		long start = System.currentTimeMillis();
		ShadowTextToSpeech tts = engineReady();
		// Fails if the ready callback blocks the caller for five seconds or more.
		assertTrue("the screen does not wait for the speech", System.currentTimeMillis() - start < 5000);
		// A second fetch with nothing new must not repeat the announcement, so the list stays at
		// the sender line then the subject.
		engineReady();
		assertEquals(Arrays.asList("Mail from Taro", "Lunch"), tts.getSpokenTextList());

		// A sender without a name and a mail without a subject: nothing to say, and no error.
		deliverRaw("From: jiro@example.com\r\nTo: user@localhost\r\nDate: Wed, 4 Mar 2020 12:00:00 +0000\r\n\r\nbody");
		// The third fetch adds the address-only, subjectless mail without speaking it or raising a
		// dialog, leaving two spoken lines.
		engineReady();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(2, tts.getSpokenTextList().size());

		list.pause().stop().destroy();
		// Destroying the list screen must shut its speech engine down.
		assertTrue(tts.isShutdown());
	}

	@Test
	public void fetchErrorShowsDialogAndListsNothing() {
		saveAccount("wrong");
		NAFM002Activity a = Robolectric.buildActivity(NAFM002Activity.class).setup().get();
		engineReady();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// A failed fetch leaves no rows.
		assertEquals(0, a.getListAdapter().getCount());
	}

	@Test
	public void reloadMenuFetchesNewMail() throws Exception {
		deliver("Taro", "First", date(2020, 3, 4, 10, 20), "body");
		NAFM002Activity a = fetchedList().get();
		deliver("Jiro", "Second", date(2020, 3, 5, 10, 20), "body");
		// Menu.FIRST is the reload item; clickMenuItem returns true when the item was handled.
		assertTrue(shadowOf(a).clickMenuItem(Menu.FIRST));
		assertEquals(2, a.getListAdapter().getCount());
	}

	private NAFM002Activity resumeWithInterval(String time) throws Exception {
		saveAccount("secret");
		m_Pref.edit().putString(m_Const.KEY_FM005_TIME, time).commit();
		// The ready callback is never fired here, so any row can only come from the interval
		// timer.
		NAFM002Activity a = Robolectric.buildActivity(NAFM002Activity.class).setup().get();
		// Polls up to 40 times at 50 ms, about two seconds, idling the main looper each round so
		// work posted back from another thread runs; stops at the first row.
		for (int i = 0; i < 40 && a.getListAdapter().getCount() == 0; i++) {
			Thread.sleep(50);
			idle();
		}
		return a;
	}

	@Test
	public void intervalTimerFetchesAtOnce() throws Exception {
		deliver("Taro", "Timer", date(2020, 3, 4, 10, 20), "body");
		// With "0" nothing is listed within the wait, while "1" lists the mail at once.
		assertEquals(0, resumeWithInterval("0").getListAdapter().getCount());
		assertEquals(1, resumeWithInterval("1").getListAdapter().getCount());
	}

	@Test
	public void openingAMailShowsItAndMarksItRead() throws Exception {
		deliver("Taro", "Lunch", date(2020, 3, 4, 10, 20), "Line1\r\nLine2");
		ActivityController<NAFM002Activity> list = fetchedList();
		assertEquals(Typeface.BOLD, rowText(list.get(), 0, R.id.txt_row2_subject).getTypeface().getStyle());
		NAFM003Activity d = openFirstMail(list).get();
		// The head is the sender name, a newline, then "To: " and the recipient.
		assertEquals("Taro\nTo: user@localhost", ((TextView) d.findViewById(R.id.txt_fm003_head)).getText().toString());
		assertEquals("Lunch", ((TextView) d.findViewById(R.id.txt_fm003_subject)).getText().toString());
		// Month/day and hour:minute, the shapes of comConv_ToDate modes 4 and 1.
		assertEquals("03/04 10:20", ((TextView) d.findViewById(R.id.txt_fm003_date)).getText().toString());
		// The body's CRLF line ends come back as LF with a trailing newline, all in one adapter
		// item.
		assertEquals("Line1\nLine2\n", d.getListAdapter().getItem(0));

		list.restart().start().resume();
		// After the mail was opened the list shows it in normal style, that is, read.
		assertEquals(Typeface.NORMAL, rowText(list.get(), 0, R.id.txt_row2_subject).getTypeface().getStyle());
	}

	@Test
	public void mailScreenShowsTheBodyOnceAfterResume() throws Exception {
		deliverRaw("From: Taro <taro@example.com>\r\nTo: user@localhost\r\nDate: Wed, 4 Mar 2020 12:00:00 +0000\r\n"
			+ "Subject: Lunch\r\nMIME-Version: 1.0\r\nContent-Type: multipart/alternative; boundary=b\r\n\r\n"
			+ "--b\r\nContent-Type: text/plain\r\n\r\nplain body\r\n--b\r\nContent-Type: text/html\r\n\r\n<p>html</p>\r\n--b--\r\n");
		ActivityController<NAFM003Activity> detail = openFirstMail(fetchedList());
		detail.pause().resume();
		// Pausing and resuming must not add the body again.
		assertEquals(1, detail.get().getListAdapter().getCount());
		// A multipart mail shows the text of its first part.
		assertEquals("plain body", detail.get().getListAdapter().getItem(0));
	}

	@Test
	public void deleteAsksThenRemovesTheMail() throws Exception {
		deliver("Taro", "Lunch", date(2020, 3, 4, 10, 20), "body");
		ActivityController<NAFM002Activity> list = fetchedList();
		NAFM003Activity d = openFirstMail(list).get();
		View del = d.findViewById(R.id.btn_fm003_del);

		del.performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete Ok?", shadowOf(ask).getMessage().toString());
		// Cancelling keeps the screen open and leaves the mail's one row in the local tr_mail
		// table.
		click(ask, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(d.isFinishing());
		// MailDb_Helper opened on the activity's context reads the same database the app writes.
		assertEquals(1, DatabaseUtils.queryNumEntries(new MailDb_Helper(d).getReadableDatabase(), "tr_mail"));

		del.performClick();
		// Confirming closes the screen, and the list shows no rows once it resumes.
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(d.isFinishing());
		list.restart().start().resume();
		assertEquals(0, list.get().getListAdapter().getCount());
	}

	@Test
	public void settingsStoreIntervalAndOpenAccountForEditOnce() throws Exception {
		saveAccount("secret");
		NAFM002Activity list = Robolectric.buildActivity(NAFM002Activity.class).setup().get();
		// Menu.FIRST + 1 opens the settings screen.
		assertTrue(shadowOf(list).clickMenuItem(Menu.FIRST + 1));
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(NAFM005Activity.class.getName(), next.getComponent().getClassName());
		NAFM005Activity s = Robolectric.buildActivity(NAFM005Activity.class, next).setup().get();
		// Row 0 is the fetch interval, row 1 is the account.
		assertEquals(2, s.getListAdapter().getCount());

		clickRow(s, 0);
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(5, shadowOf(dlg).getItems().length);
		// Confirming the five-choice dialog without picking one stores no interval.
		click(dlg, AlertDialog.BUTTON_POSITIVE);
		assertFalse(m_Pref.contains(m_Const.KEY_FM005_TIME));
		clickRow(s, 0);
		// Picking the third choice stores its index as the text "2".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("2", m_Pref.getString(m_Const.KEY_FM005_TIME, ""));

		clickRow(s, 1);
		// The account row stores mode "1", opens the account screen and closes settings.
		assertEquals("1", m_Pref.getString(m_Const.KEY_FM005_MODE, ""));
		assertEquals(NAFM001Activity.class.getName(), nextStarted(s));
		assertTrue(s.isFinishing());

		// With that mode set, the account screen shows the saved values for editing and does not
		// skip ahead.
		NAFM001Activity edit = Robolectric.buildActivity(NAFM001Activity.class).setup().get();
		assertEquals("user", ((EditText) edit.findViewById(R.id.txt_fm001_user)).getText().toString());
		assertEquals("secret", ((EditText) edit.findViewById(R.id.txt_fm001_pass)).getText().toString());
		assertEquals("127.0.0.1", ((EditText) edit.findViewById(R.id.txt_fm001_pop)).getText().toString());
		assertNull(nextStarted(edit));
		// A further launch skips to the list again, so the edit mode takes effect only once.
		assertEquals(NAFM002Activity.class.getName(),
			nextStarted(Robolectric.buildActivity(NAFM001Activity.class).setup().get()));
	}
}
