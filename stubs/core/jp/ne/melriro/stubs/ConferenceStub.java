/*
 * Stand-in for the native LiveOnCore library and the conference server behind it, for Robolectric
 * runs only. It is NOT the real core: it keeps one conference in memory, answers the calls that
 * ShadowLiveOn forwards from LiveOn's native methods, and sends LiveOn's On* callbacks on its own
 * single "core" thread. Only the app's own user is a real client; every other member is simulated
 * through the public methods below, and what would go to a simulated member is only recorded.
 */
package jp.ne.melriro.stubs;

import android.graphics.Bitmap;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import jp.ne.melriro.core.LiveOn;

/**
 * One conference kept in memory, answering as a LiveOnCore would: the login and room entry, then
 * the On* callbacks that each native call leads to. A run configures it ({@link #setServer},
 * {@link #addUser}, {@link #setRoom}), acts as other members through the public methods, reads
 * back what the app sent ({@link #calls}, {@link #lastCall}) and what each member was sent
 * ({@link #deliveries}), waits for the core thread with {@link #drain} and clears everything with
 * {@link #reset}.
 *
 * <pre>
 * ConferenceStub.reset();                       // first, in each test
 * ConferenceStub.setServer("127.0.0.1", 5000);  // = CommonParam ME_HOST / ME_PORT
 * ConferenceStub.addUser("u1", null);
 * ConferenceStub.setRoom(1, 2, 10, 4);          // = COMPANYID, CLASSID; capacity; speakers
 * ConferenceStub.enter("u2", "Bob", "S0");
 * ConferenceStub.startSpeech("u2");
 * ... the app logs in ...
 * ConferenceStub.drain();
 * ConferenceStub.lastCall("LiveOnCoreStartVideo");
 * </pre>
 */
public final class ConferenceStub
{
	/** One call the app made to a native method: the native name and its arguments. */
	public static final class Call
	{
		public final String name;
		public final Object[] args;

		Call(String name, Object[] args)
		{
			this.name = name;
			this.args = args;
		}

		@Override
		public String toString()
		{
			return name + Arrays.deepToString(args);
		}
	}

	/** One callback the core sent: the member it went to, the callback name and its arguments. */
	public static final class Delivery
	{
		public final String to;
		public final String name;
		public final Object[] args;

		Delivery(String to, String name, Object[] args)
		{
			this.to = to;
			this.name = name;
			this.args = args;
		}

		@Override
		public String toString()
		{
			return to + " <- " + name + Arrays.deepToString(args);
		}
	}

	/** A member of the conference; the app's own user is one of them. */
	private static final class Member
	{
		final String m_id;
		final String m_name;
		final String m_type;
		final int m_colour;
		/** Speaker slot, or -1 when not speaking. */
		int m_slot = -1;
		boolean m_reserved = false;
		boolean m_manyMtg = false;

		Member(String id, String name, String type, int colour)
		{
			m_id = id;
			m_name = name;
			m_type = type;
			m_colour = colour;
		}
	}

	/** Plain colours, one per simulated member in order of entry, for their video pictures. */
	private static final int[] COLOURS = {
		0xFFD03030, 0xFF30A040, 0xFF3050D0, 0xFFD0A020, 0xFF9040C0, 0xFF20A0B0
	};
	private static final int VIDEO_WIDTH = 320;
	private static final int VIDEO_HEIGHT = 240;
	/** One 0.2 s chunk of PCM16 mono at 8000 Hz, the size the app itself sends. */
	private static final int AUDIO_CHUNK = 3200;
	/** Callbacks and calls that stream media: counted (and the last call kept), not listed. */
	private static final Set<String> STREAMS = new HashSet<>(Arrays.asList(
		"OnVideoOutput", "OnAudioOutput", "OnAPShareRect",
		"LiveOnCoreSendVideoAndMakeBitmap", "LiveOnCoreSendAudio", "LiveOnCoreASSendShowRect"));

	// Configuration.
	private static String s_host = null;
	private static int s_port = 0;
	private static final Map<String, String> s_users = new HashMap<>();
	private static String s_room = null;
	private static int s_capacity = 0;
	private static int s_maxSpeakers = 0;
	private static long s_mediaInterval = 200;

	// Core and conference state.
	private static LiveOn s_liveOn = null;
	private static boolean s_initialized = false;
	/** The app's user id while it is logged in, else null. */
	private static String s_selfId = null;
	private static final LinkedHashMap<String, Member> s_members = new LinkedHashMap<>();
	private static int s_entered = 0;
	private static final Set<Integer> s_videoSlots = new HashSet<>();
	private static final Map<String, String> s_params = new HashMap<>();
	private static String s_loginRes = null;
	private static boolean s_limitTotalFrame = false;
	private static int s_manyMtgLimit = 0;
	private static int s_connectType = 0;
	private static int s_connectError = 0;
	/** The result the next reservation of the app's user gets instead of the usual one, or -1. */
	private static int s_reserveAnswer = -1;
	private static int s_loginError = 0;
	private static String s_docShareId = null;
	private static String s_apShareId = null;

	// What happened.
	private static final List<Call> s_calls = new ArrayList<>();
	private static final Map<String, Call> s_lastCalls = new HashMap<>();
	private static final Map<String, Integer> s_counts = new HashMap<>();
	private static final List<Delivery> s_deliveries = new ArrayList<>();
	private static final List<Throwable> s_errors = new ArrayList<>();

	// The core thread.
	private static ScheduledExecutorService s_core = null;
	private static ScheduledFuture<?> s_ticker = null;
	private static AtomicInteger s_pending = new AtomicInteger();

	private ConferenceStub()
	{
	}

	// ---------------------------------------------------------------------------------------------
	// Configuration
	// ---------------------------------------------------------------------------------------------

	/** The address the core accepts (ME_HOST / ME_PORT); any other gives LC_E_CONNECT. */
	public static synchronized void setServer(String host, int port)
	{
		s_host = host;
		s_port = port;
	}

	/** A user the server knows. A null password accepts any password. */
	public static synchronized void addUser(String userId, String password)
	{
		s_users.put(userId, password);
	}

	/**
	 * The one room (COMPANYID / CLASSID) with its member capacity and the number of speakers it
	 * allows at once (keep it at most MAXPARTICIPANT, the app's slot count).
	 */
	public static synchronized void setRoom(int topRoomId, int roomId, int capacity, int maxSpeakers)
	{
		s_room = topRoomId + "/" + roomId;
		s_capacity = capacity;
		s_maxSpeakers = maxSpeakers;
	}

	/** How often speaking members send video and audio to the app; 0 stops the stream. */
	public static synchronized void setMediaInterval(long millis)
	{
		s_mediaInterval = millis;
		if (s_ticker != null) {
			s_ticker.cancel(false);
			s_ticker = null;
		}
		if (s_core != null && millis > 0) {
			s_ticker = s_core.scheduleAtFixedRate(ConferenceStub::tick, millis, millis, TimeUnit.MILLISECONDS);
		}
	}

	/** A code every login answers (e.g. LiveOn.ME_RES_LGI_SYSTEM_STATE); 0 checks as usual again. */
	public static synchronized void setLoginError(int code)
	{
		s_loginError = code;
	}

	// ---------------------------------------------------------------------------------------------
	// Reading back
	// ---------------------------------------------------------------------------------------------

	/** Every native call the app made, in order (media streams left out: see {@link #count}). */
	public static synchronized List<Call> calls()
	{
		return new ArrayList<>(s_calls);
	}

	/** The last call of the given native name (e.g. "LiveOnCoreSendMessage"), or null. */
	public static synchronized Call lastCall(String name)
	{
		return s_lastCalls.get(name);
	}

	/** How many times a native was called or a callback was sent, by name. */
	public static synchronized int count(String name)
	{
		Integer n = s_counts.get(name);
		return (n == null) ? 0 : n;
	}

	/** Every callback sent to any member, the app's user included (media streams left out). */
	public static synchronized List<Delivery> deliveries()
	{
		return new ArrayList<>(s_deliveries);
	}

	/** The callbacks sent to one member. */
	public static synchronized List<Delivery> deliveries(String memberId)
	{
		List<Delivery> list = new ArrayList<>();
		for (Delivery d : s_deliveries) {
			if (d.to.equals(memberId)) list.add(d);
		}
		return list;
	}

	/** What the app's callback handlers threw on the core thread. */
	public static synchronized List<Throwable> errors()
	{
		return new ArrayList<>(s_errors);
	}

	/** The ids of the members now in the room, in order of entry. */
	public static synchronized List<String> members()
	{
		return new ArrayList<>(s_members.keySet());
	}

	/** The speaker slot of a member, or -1 when it is not speaking or not there. */
	public static synchronized int slotOf(String memberId)
	{
		Member m = s_members.get(memberId);
		return (m == null) ? -1 : m.m_slot;
	}

	// ---------------------------------------------------------------------------------------------
	// Core thread
	// ---------------------------------------------------------------------------------------------

	/** Waits (up to 10 s) until every callback queued on the core thread has run. */
	public static void drain()
	{
		AtomicInteger pending;
		synchronized (ConferenceStub.class) {
			pending = s_pending;
		}
		long end = System.currentTimeMillis() + 10000;
		while (pending.get() > 0) {
			if (System.currentTimeMillis() > end) {
				throw new IllegalStateException("core thread still busy after 10 s");
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * Clears all state: configuration, conference, records and the core thread; also drops
	 * LiveOn's shared instance so that the next getInstance makes a fresh one in state 0.
	 */
	public static void reset()
	{
		ScheduledExecutorService old;
		synchronized (ConferenceStub.class) {
			old = s_core;
			s_core = null;
			s_ticker = null;
			s_pending = new AtomicInteger();
			s_host = null;
			s_port = 0;
			s_users.clear();
			s_room = null;
			s_capacity = 0;
			s_maxSpeakers = 0;
			s_mediaInterval = 200;
			s_liveOn = null;
			s_initialized = false;
			s_selfId = null;
			s_members.clear();
			s_entered = 0;
			s_videoSlots.clear();
			s_params.clear();
			s_loginRes = null;
			s_limitTotalFrame = false;
			s_manyMtgLimit = 0;
			s_connectType = 0;
			s_connectError = 0;
			s_reserveAnswer = -1;
			s_loginError = 0;
			s_docShareId = null;
			s_apShareId = null;
			s_calls.clear();
			s_lastCalls.clear();
			s_counts.clear();
			s_deliveries.clear();
			s_errors.clear();
		}
		if (old != null) {
			old.shutdownNow();
			try {
				old.awaitTermination(2, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		ReflectionHelpers.setStaticField(LiveOn.class, "s_instance", null);
	}

	private static ScheduledExecutorService core()
	{
		if (s_core == null) {
			s_core = Executors.newSingleThreadScheduledExecutor(r -> {
				Thread t = new Thread(r, "LiveOnCore");
				t.setDaemon(true);
				return t;
			});
			setMediaInterval(s_mediaInterval);
		}
		return s_core;
	}

	/** Queues a task on the core thread; drain() waits for it. */
	private static void post(Runnable task)
	{
		final AtomicInteger pending = s_pending;
		pending.incrementAndGet();
		core().execute(() -> {
			try {
				task.run();
			} catch (Throwable t) {
				failed(t);
			} finally {
				pending.decrementAndGet();
			}
		});
	}

	private static synchronized void failed(Throwable t)
	{
		s_errors.add(t);
		t.printStackTrace();
	}

	private static void invoke(LiveOn liveOn, String name, Class<?>[] types, Object[] args)
	{
		ReflectionHelpers.callInstanceMethod(liveOn, name, ClassParameter.fromComponentLists(types, args));
	}

	private static Class<?>[] sig(Class<?>... types)
	{
		return types;
	}

	private static void counted(String name)
	{
		Integer n = s_counts.get(name);
		s_counts.put(name, (n == null) ? 1 : n + 1);
	}

	/**
	 * Sends one callback to a member: recorded, and queued on the core thread when the member is
	 * the app's logged-in user.
	 */
	private static void send(String to, String name, Class<?>[] types, Object... args)
	{
		// No one to send to, e.g. a simulated member acting while the app is not logged in.
		if (to == null) return;
		counted(name);
		if (!STREAMS.contains(name)) s_deliveries.add(new Delivery(to, name, args));
		if (to.equals(s_selfId) && s_liveOn != null) {
			final LiveOn liveOn = s_liveOn;
			post(() -> invoke(liveOn, name, types, args));
		}
	}

	/** Sends one callback to every member except one (null: to all). */
	private static void sendOthers(String except, String name, Class<?>[] types, Object... args)
	{
		for (String id : new ArrayList<>(s_members.keySet())) {
			if (!id.equals(except)) send(id, name, types, args);
		}
	}

	/** One media round: video for each started slot of a simulated speaker, and audio. */
	private static void tick()
	{
		LiveOn liveOn;
		List<int[]> frames = new ArrayList<>();
		boolean audio = false;
		synchronized (ConferenceStub.class) {
			if (s_selfId == null || s_liveOn == null) return;
			liveOn = s_liveOn;
			for (Member m : s_members.values()) {
				if (m.m_slot < 0 || m.m_id.equals(s_selfId)) continue;
				audio = true;
				if (s_videoSlots.contains(m.m_slot)) frames.add(new int[] {m.m_slot, m.m_colour});
			}
		}
		try {
			for (int[] f : frames) {
				synchronized (ConferenceStub.class) {
					counted("OnVideoOutput");
				}
				invoke(liveOn, "OnVideoOutput", sig(int.class, Bitmap.class), new Object[] {f[0], picture(f[1])});
			}
			if (audio) {
				synchronized (ConferenceStub.class) {
					counted("OnAudioOutput");
				}
				invoke(liveOn, "OnAudioOutput", sig(byte[].class), new Object[] {new byte[AUDIO_CHUNK]});
			}
		} catch (Throwable t) {
			failed(t);
		}
	}

	private static Bitmap picture(int colour)
	{
		Bitmap bmp = Bitmap.createBitmap(VIDEO_WIDTH, VIDEO_HEIGHT, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(colour);
		return bmp;
	}

	// ---------------------------------------------------------------------------------------------
	// Conference helpers (called with the class lock held)
	// ---------------------------------------------------------------------------------------------

	private static Member self()
	{
		return (s_selfId == null) ? null : s_members.get(s_selfId);
	}

	private static Member addMember(String id, String name, String type)
	{
		Member m = new Member(id, name, type, COLOURS[s_entered++ % COLOURS.length]);
		s_members.put(id, m);
		return m;
	}

	private static int speakerCount()
	{
		int n = 0;
		for (Member m : s_members.values()) {
			if (m.m_slot >= 0) n++;
		}
		return n;
	}

	/** The member's speech starts in the lowest free slot; false when the room has no slot left. */
	private static boolean beginSpeaking(Member m)
	{
		if (m.m_slot >= 0) return true;
		if (speakerCount() >= s_maxSpeakers) return false;
		int slot = 0;
		boolean used = true;
		while (used) {
			used = false;
			for (Member o : s_members.values()) {
				if (o.m_slot == slot) {
					used = true;
					slot++;
					break;
				}
			}
		}
		m.m_slot = slot;
		sendOthers(m.m_id, "OnStartSpeech", sig(int.class, String.class, String.class, String.class, boolean.class, boolean.class),
				slot, m.m_id, m.m_name, m.m_type, false, false);
		notifySpeakers();
		if (!m.m_id.equals(s_selfId) && s_videoSlots.contains(slot)) sendPicture(m);
		return true;
	}

	private static void endSpeaking(Member m)
	{
		if (m.m_slot < 0) return;
		int slot = m.m_slot;
		m.m_slot = -1;
		s_videoSlots.remove(slot);
		sendOthers(m.m_id, "OnStopSpeech", sig(int.class), slot);
		notifySpeakers();
	}

	/** With LimitTotalFrame asked at login, tells the app how many others send video. */
	private static void notifySpeakers()
	{
		if (s_selfId == null || !s_limitTotalFrame) return;
		int others = speakerCount() - (self().m_slot >= 0 ? 1 : 0);
		send(s_selfId, "onNotification", sig(int.class, int.class, String.class), 1, 0, String.valueOf(others));
	}

	private static void sendPicture(Member m)
	{
		if (s_liveOn == null) return;
		final LiveOn liveOn = s_liveOn;
		final int slot = m.m_slot;
		final int colour = m.m_colour;
		counted("OnVideoOutput");
		post(() -> invoke(liveOn, "OnVideoOutput", sig(int.class, Bitmap.class), new Object[] {slot, picture(colour)}));
	}

	private static void dropReservation(Member m)
	{
		if (!m.m_reserved) return;
		m.m_reserved = false;
		sendOthers(null, "OnSpeechReserveCancel", sig(int.class, String.class), 0, m.m_id);
	}

	/** The member leaves: its speech and reservation end, then the others are told. */
	private static void removeMember(Member m)
	{
		endSpeaking(m);
		dropReservation(m);
		if (m.m_id.equals(s_docShareId)) s_docShareId = null;
		if (m.m_id.equals(s_apShareId)) s_apShareId = null;
		s_members.remove(m.m_id);
		sendOthers(m.m_id, "OnLeaveMember", sig(String.class), m.m_id);
	}

	// ---------------------------------------------------------------------------------------------
	// Actions, the same for the app's user and a simulated member (sender = the acting member)
	// ---------------------------------------------------------------------------------------------

	private static boolean speechReserve(Member m)
	{
		int result = (m.m_slot >= 0) ? LiveOn.ME_RES_RSV_SPCEXIST
				: m.m_reserved ? LiveOn.ME_RES_RSV_RSVEXIST : LiveOn.ME_RES_OK;
		send(m.m_id, "OnSpeechReserveResult", sig(int.class), result);
		if (result == LiveOn.ME_RES_OK) {
			m.m_reserved = true;
			sendOthers(m.m_id, "OnSpeechReserve", sig(String.class, String.class, boolean.class, boolean.class),
					m.m_id, m.m_name, false, false);
		}
		return true;
	}

	private static boolean speechReserveCancel(Member from, String targetId)
	{
		Member t = s_members.get(targetId);
		if (t == null || !t.m_reserved) return true;
		t.m_reserved = false;
		int option = from.m_id.equals(targetId) ? 0 : LiveOn.ME_REP_RSV_CANCEL_FORCE;
		sendOthers(null, "OnSpeechReserveCancel", sig(int.class, String.class), option, targetId);
		return true;
	}

	/** kind 0 grants a reservation, 1 forces; a member naming itself gets ME_REP_SPC_OWN. */
	private static boolean speechNominate(Member from, int kind, String targetId)
	{
		Member t = s_members.get(targetId);
		int result;
		if (t == null) {
			result = LiveOn.ME_RES_SPC_NOEXIST;
		} else if (t.m_slot >= 0) {
			result = LiveOn.ME_RES_SPC_ONSPC;
		} else if (kind == 0 && !t.m_reserved && t != from) {
			result = LiveOn.ME_RES_SPC_NORSV;
		} else if (speakerCount() >= s_maxSpeakers) {
			result = LiveOn.ME_RES_SPC_MAXOVER;
		} else {
			result = LiveOn.ME_RES_OK;
		}
		send(from.m_id, "OnSpeechNominateResult", sig(int.class), result);
		if (result != LiveOn.ME_RES_OK) return true;

		int indicator = (t == from) ? LiveOn.ME_REP_SPC_OWN
				: (kind == 0) ? LiveOn.ME_REP_SPC_NORMAL : LiveOn.ME_REP_SPC_FORCE;
		dropReservation(t);
		send(t.m_id, "OnSpeechNominate", sig(int.class), indicator);
		// The app's user starts its speech itself when told; a simulated member starts at once.
		if (!t.m_id.equals(s_selfId)) beginSpeaking(t);
		return true;
	}

	private static boolean speechEnd(String targetId)
	{
		Member t = s_members.get(targetId);
		if (t == null || t.m_slot < 0) return false;
		send(t.m_id, "OnSpeechEnd", sig());
		// The app's user stops its speech itself when told; a simulated member stops at once.
		if (!t.m_id.equals(s_selfId)) endSpeaking(t);
		return true;
	}

	private static boolean forceLeave(Member from, String targetId)
	{
		Member t = s_members.get(targetId);
		if (t == null) return false;
		send(t.m_id, "OnForceLeave", sig(String.class, String.class), from.m_id, from.m_name);
		// The app's user logs out itself when told; a simulated member goes at once.
		if (!t.m_id.equals(s_selfId)) removeMember(t);
		return true;
	}

	private static boolean toMember(String to, String name, Class<?>[] types, Object... args)
	{
		if (!s_members.containsKey(to)) return false;
		send(to, name, types, args);
		return true;
	}

	private static boolean startDocShare(Member m)
	{
		int result = (s_docShareId != null) ? LiveOn.WEBESCORT_STARTRES_ALREADY
				: (m.m_slot < 0) ? LiveOn.WEBESCORT_STARTRES_NO_SPEAKER : LiveOn.WEBESCORT_STARTRES_OK;
		send(m.m_id, "OnDocShareStartResult", sig(int.class), result);
		if (result == LiveOn.WEBESCORT_STARTRES_OK) {
			s_docShareId = m.m_id;
			sendOthers(m.m_id, "OnDocShareStart", sig(String.class, String.class), m.m_name, m.m_id);
		}
		return true;
	}

	private static boolean stopDocShare(Member m)
	{
		if (!m.m_id.equals(s_docShareId)) return false;
		s_docShareId = null;
		sendOthers(m.m_id, "OnDocShareStop", sig());
		return true;
	}

	/** Relays a message to its "UserID:" destination, with that line rewritten to the sender. */
	private static boolean message(Member from, String text)
	{
		int start = text.indexOf("UserID: ");
		if (start < 0) return false;
		int end = text.indexOf("\r\n", start);
		if (end < 0) return false;
		String to = text.substring(start + "UserID: ".length(), end);
		String relayed = text.substring(0, start) + "UserID: " + from.m_id + text.substring(end);
		return toMember(to, "OnMessage", sig(String.class), relayed);
	}

	/** Free messages go to the destination, or to every other member when it is empty. */
	private static boolean freeMessage(Member from, int msgId, String to)
	{
		if (to == null || to.isEmpty()) {
			sendOthers(from.m_id, "OnRecvFreeMessage", sig(int.class, String.class), msgId, from.m_id);
			return true;
		}
		return toMember(to, "OnRecvFreeMessage", sig(int.class, String.class), msgId, from.m_id);
	}

	private static boolean freeMessageData(Member from, int msgId, String to, int size, String data)
	{
		Class<?>[] types = sig(int.class, String.class, int.class, String.class);
		if (to == null || to.isEmpty()) {
			sendOthers(from.m_id, "OnRecvFreeMessageData", types, msgId, from.m_id, size, data);
			return true;
		}
		return toMember(to, "OnRecvFreeMessageData", types, msgId, from.m_id, size, data);
	}

	private static boolean manyMtgStart(Member m)
	{
		Class<?>[] types = sig(short.class, short.class, String.class, String.class);
		int count = 0;
		for (Member o : s_members.values()) {
			if (o.m_manyMtg && o != m) count++;
		}
		if (s_manyMtgLimit > 0 && count >= s_manyMtgLimit) {
			send(m.m_id, "OnManyMtgCmdStartRes", types, (short) 3, (short) 0, m.m_id, m.m_name);
			return true;
		}
		m.m_manyMtg = true;
		send(m.m_id, "OnManyMtgCmdStartRes", types, (short) 0, (short) 0, m.m_id, m.m_name);
		sendOthers(m.m_id, "OnManyMtgCmdStart", types, (short) 0, (short) 0, m.m_id, m.m_name);
		return true;
	}

	private static boolean manyMtgStop(Member m)
	{
		m.m_manyMtg = false;
		sendOthers(null, "OnManyMtgCmdStop", sig(short.class, short.class, String.class, String.class),
				(short) 0, (short) 0, m.m_id, m.m_name);
		return true;
	}

	// ---------------------------------------------------------------------------------------------
	// Natives, as forwarded by ShadowLiveOn (the sender is the app's user)
	// ---------------------------------------------------------------------------------------------

	/** Records one native call and remembers the LiveOn that made it, for the callbacks. */
	static synchronized void record(LiveOn liveOn, String name, Object... args)
	{
		s_liveOn = liveOn;
		Call call = new Call(name, args);
		counted(name);
		s_lastCalls.put(name, call);
		if (!STREAMS.contains(name)) s_calls.add(call);
	}

	static synchronized int coreInit()
	{
		if (s_initialized) return LiveOn.LC_E_INITIALIZE;
		s_initialized = true;
		s_params.clear();
		return LiveOn.LC_E_NORMAL;
	}

	static synchronized void coreTerm()
	{
		coreLogout();
		s_initialized = false;
	}

	/** The login both forms share, with the values read from their arguments. */
	private static int login(String host, int port, int connectType, String userId, String password,
			String userName, int topRoomId, int roomId, JSONObject function)
	{
		if (!s_initialized) return LiveOn.LC_E_UNINITIALIZED;
		s_connectType = connectType;
		if (s_loginError != 0) return s_loginError;
		if (s_host == null || !s_host.equals(host) || s_port != port) {
			s_connectError = LiveOn.LC_E_CONNECT;
			return LiveOn.LC_E_CONNECT;
		}
		s_connectError = 0;
		if (!s_users.containsKey(userId)
				|| (s_users.get(userId) != null && !s_users.get(userId).equals(password))) {
			return LiveOn.ME_RES_LGI_NOEXIST;
		}
		if (!(topRoomId + "/" + roomId).equals(s_room)) return LiveOn.ME_RES_LGI_ROOMNOEXIST;
		if (s_selfId != null || s_members.containsKey(userId)) return LiveOn.LC_E_ALREADY_LOGIN;
		if (s_members.size() >= s_capacity) return LiveOn.ME_RES_LGI_ROOMMAXOVER;

		// The response names each function the login asked for with a set value.
		JSONObject supported = new JSONObject();
		try {
			Iterator<String> keys = function.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				Object value = function.get(key);
				boolean set = (value instanceof Boolean) ? (Boolean) value
						: (value instanceof Number) ? ((Number) value).intValue() > 0
						: !(value instanceof String) || !((String) value).isEmpty();
				if (set) supported.put(key, value);
			}
			s_loginRes = new JSONObject().put("Function", supported).toString();
		} catch (JSONException e) {
			return LiveOn.LC_E_INVAL;
		}
		s_limitTotalFrame = supported.has("LimitTotalFrame");
		s_manyMtgLimit = function.optInt("ManyMtgSpeaker", 0);

		s_selfId = userId;
		s_videoSlots.clear();
		Member me = addMember(userId, userName, "S0");
		final LiveOn liveOn = s_liveOn;
		// The callbacks follow the login call's return, once LiveOn has moved to state 2.
		post(() -> {
			long end = System.currentTimeMillis() + 2000;
			while (!Integer.valueOf(2).equals(ReflectionHelpers.getField(liveOn, "m_status"))
					&& System.currentTimeMillis() < end) {
				try {
					Thread.sleep(2);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		sendOthers(null, "OnEnterMember", sig(String.class, String.class, String.class), me.m_id, me.m_name, me.m_type);
		List<Member> speakers = new ArrayList<>();
		for (Member m : s_members.values()) {
			if (m.m_slot >= 0) speakers.add(m);
		}
		speakers.sort((a, b) -> a.m_slot - b.m_slot);
		for (Member m : speakers) {
			send(userId, "OnStartSpeech", sig(int.class, String.class, String.class, String.class, boolean.class, boolean.class),
					m.m_slot, m.m_id, m.m_name, m.m_type, false, false);
		}
		if (!speakers.isEmpty()) notifySpeakers();
		return LiveOn.LC_E_NORMAL;
	}

	/** Positional login: the values that MainActivity's login passes, by their place in the native call. */
	static synchronized int coreLogin(String host, int port, int connectType, String userId, String password,
			String userName, int topRoomId, int roomId, boolean supportSampling, int withHQ, int supportHW,
			int supportQuestion)
	{
		JSONObject function = new JSONObject();
		try {
			function.put("SupportSampling", supportSampling);
			function.put("SupportHighResolution", withHQ);
			function.put("SupportHW", supportHW);
			function.put("SupportQuestion", supportQuestion);
		} catch (JSONException e) {
			return LiveOn.LC_E_INVAL;
		}
		return login(host, port, connectType, userId, password, userName, topRoomId, roomId, function);
	}

	static synchronized int coreLoginStr(String json)
	{
		try {
			JSONObject login = new JSONObject(json);
			JSONObject user = login.getJSONObject("User");
			JSONObject server = login.getJSONObject("Server");
			JSONObject room = login.getJSONObject("Room");
			JSONObject function = login.optJSONObject("Function");
			return login(server.getString("Addr"), server.getInt("Port"), server.optInt("FirstConnect", 0),
					user.getString("UserID"), user.optString("PassWord", null), user.optString("UserName", null),
					room.getInt("TopRoomID"), room.getInt("RoomID"),
					(function == null) ? new JSONObject() : function);
		} catch (JSONException e) {
			return LiveOn.LC_E_INVAL;
		}
	}

	static synchronized String coreGetLoginRes()
	{
		return (s_loginRes == null) ? "{}" : s_loginRes;
	}

	static synchronized int coreConnectTypeReturn()
	{
		return s_connectType;
	}

	static synchronized int coreConnectErrorReturn()
	{
		return s_connectError;
	}

	static synchronized void coreLogout()
	{
		Member me = self();
		if (me == null) return;
		s_selfId = null;
		s_videoSlots.clear();
		removeMember(me);
	}

	static synchronized boolean coreStartSpeech()
	{
		Member me = self();
		return me != null && beginSpeaking(me);
	}

	static synchronized boolean coreStopSpeech()
	{
		Member me = self();
		if (me == null) return false;
		endSpeaking(me);
		return true;
	}

	static synchronized boolean coreStartVideo(int slot)
	{
		if (self() == null) return false;
		s_videoSlots.add(slot);
		for (Member m : s_members.values()) {
			if (m.m_slot == slot && !m.m_id.equals(s_selfId)) sendPicture(m);
		}
		return true;
	}

	static synchronized boolean coreStopVideo(int slot)
	{
		if (self() == null) return false;
		s_videoSlots.remove(slot);
		return true;
	}

	/** Calls that need only the app to be logged in (video mode, quality, client info, ...). */
	static synchronized boolean coreLoggedIn()
	{
		return self() != null;
	}

	static synchronized boolean coreChangeOwner(String newOwnerId)
	{
		if (self() == null) return false;
		sendOthers(null, "OnChangeOwner", sig(String.class), newOwnerId);
		return true;
	}

	static synchronized boolean coreForceLeave(String targetId)
	{
		Member me = self();
		return me != null && forceLeave(me, targetId);
	}

	static synchronized boolean coreSpeechReserve()
	{
		Member me = self();
		if (me != null && s_reserveAnswer >= 0) {
			send(me.m_id, "OnSpeechReserveResult", sig(int.class), s_reserveAnswer);
			s_reserveAnswer = -1;
			return true;
		}
		return me != null && speechReserve(me);
	}

	static synchronized boolean coreSpeechReserveCancel(String targetId)
	{
		Member me = self();
		return me != null && speechReserveCancel(me, targetId);
	}

	static synchronized boolean coreSpeechNominate(int kind, String targetId)
	{
		Member me = self();
		return me != null && speechNominate(me, kind, targetId);
	}

	static synchronized boolean coreSpeechEnd(String targetId)
	{
		return self() != null && speechEnd(targetId);
	}

	static synchronized boolean coreToMember(String to, String callback)
	{
		return self() != null && toMember(to, callback, sig(String.class), s_selfId);
	}

	/** Draws the NV21 luma of the camera frame, scaled, as grey into the self-view bitmap. */
	static boolean coreSendVideoAndMakeBitmap(byte[] nv21, int previewWidth, int previewHeight, Bitmap bitmap)
	{
		if (nv21 == null || bitmap == null || !bitmap.isMutable()
				|| previewWidth <= 0 || previewHeight <= 0 || nv21.length < previewWidth * previewHeight) {
			return false;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			int row = (y * previewHeight / h) * previewWidth;
			for (int x = 0; x < w; x++) {
				int l = nv21[row + x * previewWidth / w] & 0xFF;
				pixels[y * w + x] = 0xFF000000 | (l << 16) | (l << 8) | l;
			}
		}
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return true;
	}

	static synchronized boolean coreSendDocShareData(String text)
	{
		if (self() == null) return false;
		sendOthers(s_selfId, "OnDocShareData", sig(String.class), text);
		return true;
	}

	static synchronized boolean coreStartDocShare()
	{
		Member me = self();
		return me != null && startDocShare(me);
	}

	static synchronized boolean coreStopDocShare()
	{
		Member me = self();
		return me != null && stopDocShare(me);
	}

	static synchronized boolean coreSendTextBoxData(String text)
	{
		if (self() == null) return false;
		sendOthers(s_selfId, "OnTextBoxData", sig(String.class), text);
		return true;
	}

	static synchronized boolean coreSendMessage(String text)
	{
		Member me = self();
		return me != null && message(me, text);
	}

	/** A viewer's command to the sharer; a key-frame request (1) asks the sharer for a key frame. */
	static synchronized boolean coreAPShareSendCommand(int command)
	{
		if (self() == null || s_apShareId == null) return false;
		if (command == 1) send(s_apShareId, "OnASStartPermit", sig(int.class), 1);
		return true;
	}

	static synchronized boolean coreASSendStart(short[] values, String[] names)
	{
		if (self() == null) return false;
		if (s_apShareId != null && !s_apShareId.equals(s_selfId)) {
			send(s_selfId, "OnASStartRefuse", sig(int.class), 1);
			return true;
		}
		s_apShareId = s_selfId;
		send(s_selfId, "OnASStartPermit", sig(int.class), 0);
		Class<?>[] types = sig(short.class, short.class, short.class, short.class, short.class, short.class,
				short.class, short.class, String.class, String.class, String.class, String.class);
		sendOthers(s_selfId, "OnAPShareStart", types, values[0], values[1], values[2], values[3], values[4],
				values[5], values[6], values[7], names[0], names[1], names[2], names[3]);
		return true;
	}

	/** Key frame, resize and rectangle go from the sharing app to every other member. */
	static synchronized boolean coreASSendToViewers(String callback, short a, short b, short c, short d)
	{
		if (self() == null || !s_selfId.equals(s_apShareId)) return false;
		sendOthers(s_selfId, callback, sig(short.class, short.class, short.class, short.class), a, b, c, d);
		return true;
	}

	static synchronized boolean coreASSendShowRect(short left, short top, short right, short bottom, int len)
	{
		if (self() == null || !s_selfId.equals(s_apShareId)) return false;
		// The simulated viewers only count the rectangles; their pixels are not kept.
		sendOthers(s_selfId, "OnAPShareRect",
				sig(short.class, short.class, short.class, short.class, int[].class, int.class),
				left, top, right, bottom, null, len);
		return true;
	}

	static synchronized boolean coreASSendStop(int reason, String userId, String userName)
	{
		if (self() == null || !s_selfId.equals(s_apShareId)) return false;
		s_apShareId = null;
		sendOthers(s_selfId, "OnAPShareStop", sig(int.class, String.class, String.class), reason, userId, userName);
		return true;
	}

	static synchronized boolean coreASSendControlRes(String applicantId, String applicantName)
	{
		if (self() == null) return false;
		sendOthers(s_selfId, "OnAPShareControlChange", sig(String.class, String.class), applicantId, applicantName);
		return true;
	}

	static synchronized boolean coreSendFreeMessage(int msgId, String to)
	{
		Member me = self();
		return me != null && freeMessage(me, msgId, to);
	}

	static synchronized boolean coreSendFreeMessageData(int msgId, String to, int size, String data)
	{
		Member me = self();
		return me != null && freeMessageData(me, msgId, to, size, data);
	}

	static synchronized boolean coreStartQuestionnaire(String targetId, String question, boolean anonymous,
			boolean multiSelect, int count, String[] choices)
	{
		return self() != null && toMember(targetId, "OnRecvQuestionnaireStart",
				sig(String.class, String.class, boolean.class, boolean.class, int.class, String[].class),
				s_selfId, question, anonymous, multiSelect, count, choices);
	}

	static synchronized boolean coreAnswerQuestionnaire(String ownerId, int count, String answer)
	{
		return self() != null && toMember(ownerId, "OnRecvQuestionnaireAnswer",
				sig(String.class, int.class, String.class), s_selfId, count, answer);
	}

	static synchronized boolean coreManyMtgStartReq()
	{
		Member me = self();
		return me != null && manyMtgStart(me);
	}

	static synchronized boolean coreManyMtgStopSend()
	{
		Member me = self();
		return me != null && manyMtgStop(me);
	}

	static synchronized boolean coreSetParam(String key, String value)
	{
		if (!s_initialized) return false;
		s_params.put(key, value);
		return true;
	}

	static synchronized String coreGetParam(String key)
	{
		return s_params.get(key);
	}

	/** One log line: time stamp, level and text, ended by a line feed. */
	static String coreLogFormat(int level, String text)
	{
		String[] names = {"ERROR", "WARN", "INFO", "DEBUG"};
		String levelName = (level >= 0 && level < names.length) ? names[level] : String.valueOf(level);
		String time = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.US).format(new Date());
		return time + " [" + levelName + "] " + text + "\n";
	}

	// ---------------------------------------------------------------------------------------------
	// Acting as other members (public, for runs)
	// ---------------------------------------------------------------------------------------------

	private static Member member(String id)
	{
		Member m = s_members.get(id);
		if (m == null) throw new IllegalArgumentException("no member " + id);
		return m;
	}

	/** Another user enters (type e.g. "S0"). */
	public static synchronized void enter(String userId, String name, String type)
	{
		Member m = addMember(userId, name, type);
		sendOthers(m.m_id, "OnEnterMember", sig(String.class, String.class, String.class), m.m_id, m.m_name, m.m_type);
	}

	/** A member leaves (its speech stops first). */
	public static synchronized void leave(String userId)
	{
		removeMember(member(userId));
	}

	/** A member starts speaking in the lowest free slot; false when the room has no slot left. */
	public static synchronized boolean startSpeech(String userId)
	{
		return beginSpeaking(member(userId));
	}

	public static synchronized void stopSpeech(String userId)
	{
		endSpeaking(member(userId));
	}

	/** A member reserves the speech right. */
	public static synchronized void reserve(String userId)
	{
		speechReserve(member(userId));
	}

	/**
	 * The server answers the app user's next speech reservation with this result (e.g.
	 * LiveOn.ME_RES_RSV_MAXOVER or ME_RES_RSV_SYSTEM_ERROR) and does not record it.
	 */
	public static synchronized void answerNextReserve(int result)
	{
		s_reserveAnswer = result;
	}

	/** A member cancels its own or another member's reservation. */
	public static synchronized void cancelReserve(String fromId, String targetId)
	{
		speechReserveCancel(member(fromId), targetId);
	}

	/** A member gives the speech right (force: without a reservation). */
	public static synchronized void nominate(String fromId, String targetId, boolean force)
	{
		speechNominate(member(fromId), force ? 1 : 0, targetId);
	}

	/** A member ends another member's speech. */
	public static synchronized void endSpeech(String fromId, String targetId)
	{
		member(fromId);
		speechEnd(targetId);
	}

	/** A member writes a line into the text box. */
	public static synchronized void textBox(String fromId, String text)
	{
		Member m = member(fromId);
		sendOthers(m.m_id, "OnTextBoxData", sig(String.class), "Type: TEXTBOXMESSAGE\r\n"
				+ "SrceUserID: " + m.m_id + "\r\n"
				+ "SrceUserName: " + m.m_name + "\r\n"
				+ "Message: " + text + "\r\n\r\n");
	}

	/** A member shows its text box on every other member (force display). */
	public static synchronized void textBoxForce(String fromId)
	{
		Member m = member(fromId);
		sendOthers(m.m_id, "OnTextBoxData", sig(String.class), "Type: TEXTBOXACTIVEWINDOW\r\n"
				+ "SrceUserID: " + m.m_id + "\r\n"
				+ "SrceUserName: " + m.m_name + "\r\n\r\n");
	}

	/** A member sends a message to the app's user. */
	public static synchronized void message(String fromId, String text)
	{
		Member m = member(fromId);
		message(m, "Type: MESSAGE\r\n"
				+ "UserID: " + s_selfId + "\r\n"
				+ "SrceUserName: " + m.m_name + "\r\n"
				+ "Message: " + text + "\r\n\r\n");
	}

	/** A member sends a questionnaire to the app's user. */
	public static synchronized void questionnaireStart(String fromId, String question, boolean anonymous,
			boolean multiSelect, String... choices)
	{
		member(fromId);
		send(s_selfId, "OnRecvQuestionnaireStart",
				sig(String.class, String.class, boolean.class, boolean.class, int.class, String[].class),
				fromId, question, anonymous, multiSelect, choices.length, choices);
	}

	/** A member reports that the app user's questionnaire reached it. */
	public static synchronized void questionnaireReceived(String fromId)
	{
		member(fromId);
		send(s_selfId, "OnRecvQuestionnaireReceived", sig(String.class), fromId);
	}

	/** A member answers the app user's questionnaire: 1-based choice digits, e.g. "13". */
	public static synchronized void questionnaireAnswer(String fromId, String answer)
	{
		member(fromId);
		send(s_selfId, "OnRecvQuestionnaireAnswer", sig(String.class, int.class, String.class),
				fromId, answer.length(), answer);
	}

	/** A member withdraws the questionnaire it sent to the app's user. */
	public static synchronized void questionnaireStop(String fromId)
	{
		member(fromId);
		send(s_selfId, "OnRecvQuestionnaireStop", sig(String.class), fromId);
	}

	/** A member starts document sharing (it must be speaking). */
	public static synchronized void docShareStart(String fromId)
	{
		startDocShare(member(fromId));
	}

	public static synchronized void docShareData(String fromId, String text)
	{
		sendOthers(member(fromId).m_id, "OnDocShareData", sig(String.class), text);
	}

	public static synchronized void docShareStop(String fromId)
	{
		stopDocShare(member(fromId));
	}

	/** A member sends a free message to the app's user. */
	public static synchronized void freeMessage(String fromId, int msgId)
	{
		freeMessage(member(fromId), msgId, s_selfId);
	}

	/** A member sends a free message with data to the app's user. */
	public static synchronized void freeMessageData(String fromId, int msgId, int size, String data)
	{
		freeMessageData(member(fromId), msgId, s_selfId, size, data);
	}

	/** A member starts sharing its screen of the given size. */
	public static synchronized void apShareStart(String fromId, int width, int height)
	{
		Member m = member(fromId);
		s_apShareId = m.m_id;
		Class<?>[] types = sig(short.class, short.class, short.class, short.class, short.class, short.class,
				short.class, short.class, String.class, String.class, String.class, String.class);
		sendOthers(m.m_id, "OnAPShareStart", types, (short) 1, (short) 0, (short) width, (short) height,
				(short) 0, (short) 0, (short) width, (short) height, m.m_id, m.m_name, m.m_id, m.m_name);
	}

	/** The sharing member sends one rectangle of its screen in a plain colour (ARGB). */
	public static synchronized void apShareRect(String fromId, int left, int top, int right, int bottom, int colour)
	{
		Member m = member(fromId);
		int[] pixels = new int[(right - left) * (bottom - top)];
		Arrays.fill(pixels, colour);
		sendOthers(m.m_id, "OnAPShareRect",
				sig(short.class, short.class, short.class, short.class, int[].class, int.class),
				(short) left, (short) top, (short) right, (short) bottom, pixels, pixels.length * 4);
	}

	/** The sharing member shows another part of its screen (left, top, right, bottom). */
	public static synchronized void apShareResize(String fromId, int left, int top, int right, int bottom)
	{
		sendOthers(member(fromId).m_id, "OnAPShareResize", sig(short.class, short.class, short.class, short.class),
				(short) left, (short) top, (short) right, (short) bottom);
	}

	public static synchronized void apShareStop(String fromId)
	{
		Member m = member(fromId);
		if (m.m_id.equals(s_apShareId)) s_apShareId = null;
		sendOthers(m.m_id, "OnAPShareStop", sig(int.class, String.class, String.class), 0, m.m_id, m.m_name);
	}

	/** A member starts or stops speaking in a many-meeting room. */
	public static synchronized void manyMtgStart(String fromId)
	{
		manyMtgStart(member(fromId));
	}

	public static synchronized void manyMtgStop(String fromId)
	{
		manyMtgStop(member(fromId));
	}

	/** The server pushes the app's user out. */
	public static synchronized void pushOut()
	{
		send(s_selfId, "OnPushOut", sig());
	}

	/** A member (or "[ scheduler ]") forces the app's user to leave. */
	public static synchronized void forceLeave(String fromId)
	{
		Member m = s_members.get(fromId);
		send(s_selfId, "OnForceLeave", sig(String.class, String.class), fromId, (m == null) ? fromId : m.m_name);
	}

	/** The owner changes ("" = no owner). */
	public static synchronized void changeOwner(String newOwnerId)
	{
		sendOthers(null, "OnChangeOwner", sig(String.class), newOwnerId);
	}

	/** The connection fails. */
	public static synchronized void error(int code, int subCode, String text)
	{
		send(s_selfId, "OnError", sig(int.class, int.class, String.class), code, subCode, text);
	}

	/** A member puts the app's user on hold, or releases it. */
	public static synchronized void hold(String fromId)
	{
		send(s_selfId, "OnHold", sig(String.class), member(fromId).m_id);
	}

	public static synchronized void holdRelease(String fromId)
	{
		send(s_selfId, "OnHoldRelease", sig(String.class), member(fromId).m_id);
	}

	/** A member ends the call with the app's user. */
	public static synchronized void endCall(String fromId)
	{
		send(s_selfId, "OnEndCall", sig(String.class), member(fromId).m_id);
	}

	/** A member sends its window state (text box "1", doc share "2"). */
	public static synchronized void windowSync(String fromId, String textStat, String docStat)
	{
		send(s_selfId, "OnWindowSync", sig(String.class, String.class, String.class),
				member(fromId).m_id, textStat, docStat);
	}
}
