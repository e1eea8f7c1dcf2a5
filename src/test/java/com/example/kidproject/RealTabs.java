package com.example.kidproject;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets a TabActivity run in Robolectric as on a phone. Robolectric's own shadows of TabActivity,
 * ActivityGroup and TabHost keep the tabs in a list and start no tab's activity; these take their
 * place so that the framework's code runs. The framework's LocalActivityManager needs the phone's
 * ActivityThread, so here it starts each tab's activity through an ActivityController and moves
 * the current one along with its parent's state (registered in robolectric.properties).
 */
public class RealTabs {
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends RealActivityGroup {
	}

	@Implements(LocalActivityManager.class)
	public static class TabActivities {
		/**
		 * The order matters: "to >= PAUSED" covers both PAUSED and STOPPED.
		 */
		private static final int CREATED = 1, RESUMED = 2, PAUSED = 3, STOPPED = 4;
		/**
		 * Insertion order is kept, so dispatchDestroy destroys tabs in the order they were first
		 * started.
		 */
		private final Map<String, ActivityController<? extends Activity>> activities = new LinkedHashMap<String, ActivityController<? extends Activity>>();
		private final Map<String, Integer> states = new LinkedHashMap<String, Integer>();
		private String current;
		/**
		 * This is the parent's last dispatched state; a tab started later is brought up to it.
		 */
		private int state = CREATED;

		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			// A tab id started again keeps its activity; the new intent is not delivered to it.
			if (!activities.containsKey(id)) {
				Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
						.asSubclass(Activity.class);
				activities.put(id, Robolectric.buildActivity(type, intent).create());
				states.put(id, CREATED);
			}
			// On a switch, the previous tab is paused but not stopped.
			if (current != null && !current.equals(id) && states.get(current) == RESUMED) {
				move(current, PAUSED);
			}
			current = id;
			// A new tab in a resumed parent goes create, start, postCreate, resume.
			move(id, state);
			// The TabHost shows this window as the tab's content.
			return activities.get(id).get().getWindow();
		}

		/** Moves a tab's activity on to the state (forward only, as its parent goes). */
		private void move(String id, int to) {
			ActivityController<? extends Activity> controller = activities.get(id);
			int from = states.get(id);
			if (to == RESUMED && from != RESUMED) {
				// A tab never started needs start and postCreate before resume; a stopped one
				// needs restart.
				if (from == CREATED) {
					controller.start().postCreate(null);
				} else if (from == STOPPED) {
					controller.restart();
				}
				controller.resume();
			} else if (to >= PAUSED && from == RESUMED) {
				controller.pause();
			}
			// A stop is only valid after a start, and a second stop is skipped.
			if (to == STOPPED && from != STOPPED && from != CREATED) {
				controller.stop();
			}
			// Moving to CREATED records nothing new, so a tab that is already paused or resumed
			// keeps its state.
			states.put(id, to == CREATED ? from : to);
		}

		private void dispatch(int to) {
			state = to;
			// Only the current tab follows the parent; the others stay paused where a switch left
			// them.
			if (current != null) {
				move(current, to);
			}
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current == null ? null : activities.get(current).get();
		}

		@Implementation
		protected String getCurrentId() {
			return current;
		}

		@Implementation
		protected Activity getActivity(String id) {
			return activities.containsKey(id) ? activities.get(id).get() : null;
		}

		/**
		 * Tabs are created when they are started, so this does nothing.
		 */
		@Implementation
		protected void dispatchCreate(Bundle state) {
		}

		@Implementation
		protected Bundle saveInstanceState() {
			return null;
		}

		@Implementation
		protected void dispatchResume() {
			dispatch(RESUMED);
		}

		@Implementation
		protected void dispatchPause(boolean finishing) {
			dispatch(PAUSED);
		}

		@Implementation
		protected void dispatchStop() {
			dispatch(STOPPED);
		}

		@Implementation
		protected void dispatchDestroy(boolean finishing) {
			for (ActivityController<? extends Activity> controller : activities.values()) {
				controller.destroy();
			}
			// Cleared, so a later startActivity builds a new activity even for a known id.
			activities.clear();
			current = null;
		}
	}
}
