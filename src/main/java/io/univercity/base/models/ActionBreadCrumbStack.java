/*
 * Parcelable stack of action breadcrumbs that keeps its order when parceled and can be copied
 * deeply.
 */
package io.univercity.base.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collection;
import java.util.Stack;

public class ActionBreadCrumbStack implements Parcelable {
	public Stack<ActionBreadCrumb> stack;

	/**
	 * Only the constructors and writeToParcel synchronize on this lock; push, pop and the other
	 * methods do not.
	 */
	private final Object lock = new Object();

	public ActionBreadCrumbStack() {
		stack = new Stack<>();
	}

	public ActionBreadCrumbStack(Parcel source) {
		int size = source.readInt();
		synchronized(lock) {
			stack = new Stack<>();
			// writeToParcel writes top first, so each item read goes below the ones read before: a
			// round trip keeps [a,b,c] with c on top.
			while(size > 0) {
				stack.add(0, source.readParcelable(ActionBreadCrumb.class.getClassLoader()));
				size--;
			}
		}
	}

	/**
	 * Adds in iteration order, so the collection's last element ends up on top.
	 */
	public ActionBreadCrumbStack(Collection<? extends ActionBreadCrumb> breadCrumbs) {
		this();

		synchronized (lock) {
			stack.addAll(breadCrumbs);
		}
	}

	public int size() { return stack.size(); }
	/**
	 * On an empty stack, pop and peek throw EmptyStackException, so check isEmpty first.
	 */
	public ActionBreadCrumb pop() { return stack.pop(); }
	public ActionBreadCrumb peek() { return stack.peek(); }
	public ActionBreadCrumb push(ActionBreadCrumb breadCrumb) { return stack.push(breadCrumb); }
	/**
	 * Returns this so that calls can be chained.
	 */
	public ActionBreadCrumbStack clear() { stack.clear(); return this; }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		synchronized (lock) {
			parcel.writeInt(stack.size());
			// Writes top first and leaves the stack as it is.
			for(int j = stack.size() - 1; j >= 0; j--) {
				parcel.writeParcelable(stack.get(j), i);
			}
		}
	}

	public static final Parcelable.Creator<ActionBreadCrumbStack> CREATOR = new Parcelable.Creator<ActionBreadCrumbStack>() {
		public ActionBreadCrumbStack createFromParcel(Parcel in) { return new ActionBreadCrumbStack(in); }
		public ActionBreadCrumbStack[] newArray(int size) { return new ActionBreadCrumbStack[size]; }
	};

	public boolean isEmpty() {
		return stack.isEmpty();
	}

	/**
	 * Iterates from bottom to top and pushes each copy, so the clone has the same order and shares
	 * no crumb with the original.
	 */
	public ActionBreadCrumbStack deepClone() {
		Stack<ActionBreadCrumb> cloned = new Stack<>();
		for (ActionBreadCrumb breadCrumb : stack) {
			cloned.push(breadCrumb.deepClone());
		}
		return new ActionBreadCrumbStack(cloned);
	}
}
