/*
 * Calls helpers directly and checks their results against the JDK: ShadowDrawable's corner
 * offsets, collection and coroutine functions in the kotlin.a and kotlin.c.a packages, and
 * PlayerPrefs defaults. The collection checks run over empty, single and multi-element inputs,
 * passed both as collections and as plain iterables.
 */
package com.mivonia.music.player;

import app.settings.PlayerPrefs;
import app.shadow.ShadowDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.NoSuchElementException;

import kotlin.Unit;
import kotlin.a.DKt;
import kotlin.a.IKt;
import kotlin.a.QKt;
import kotlin.a.a_2;
import kotlin.a.g;
import kotlin.c.a.b_2;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    @Test
    public void cornerOffsetsAddTheDiagonalShareOnlyWhenPossible() {
        // The true flag adds the same 1.17 to both results (11.17 against 10, 16.17 against 15);
        // with false, the offset is left out.
        assertEquals(11.17f, ShadowDrawable.addCornerOffset(10, 4, true), 0.01f);
        assertEquals(10f, ShadowDrawable.addCornerOffset(10, 4, false), 0f);
        assertEquals(16.17f, ShadowDrawable.scaleWithCornerOffset(10, 4, true), 0.01f);
        assertEquals(15f, ShadowDrawable.scaleWithCornerOffset(10, 4, false), 0f);
    }

    /** An iterable of unknown size. */
    private static Iterable<Integer> iterable(Integer... items) {
        // Each call gives a fresh iterator over the array, so the iterable can be read more than
        // once and shows any later in-place sort.
        return () -> Arrays.asList(items).iterator();
    }

    @Test
    public void renamedCollectionFunctionsKeepTheirContracts() {
        String[] array = {"b", "a"};
        List<String> view = DKt.asList(array);
        // Writing to the array shows through the list, so asList must return a view over the
        // array, not a copy.
        array[0] = "z";
        assertEquals(Arrays.asList("z", "a"), view);
        Comparator<Integer> order = Comparator.naturalOrder();
        for (Integer[] items : new Integer[][]{{}, {5}, {3, 1, 2}}) {
            List<Integer> sorted = new ArrayList<>(Arrays.asList(items));
            Collections.sort(sorted);
            // A clone is passed so that items is still unsorted when sortWith sorts it in place on
            // the next line.
            assertEquals(sorted, a_2.c(items.clone(), order));
            DKt.sortWith(items, order);
            assertEquals(sorted, Arrays.asList(items));
            // 0, 1 and more elements, as a collection and as an iterable of unknown size
            assertEquals(sorted, QKt.toList(iterable(items)));
            assertEquals(sorted, QKt.toList(sorted));
            assertEquals(sorted, g.a(iterable(items)));
            // The result must accept add, growing by one.
            List<Integer> copy = QKt.toMutableList(iterable(items));
            copy.add(9);
            assertEquals(sorted.size() + 1, copy.size());
        }
        assertTrue(IKt.emptyList().isEmpty());
        // Empty and one-element lists are expected to come back equal to the JDK's empty and
        // singleton lists, while a two-element list comes back as the very same instance.
        assertEquals(Collections.emptyList(), IKt.optimizeReadOnlyList(new ArrayList<>()));
        assertEquals(Collections.singletonList(7), IKt.optimizeReadOnlyList(new ArrayList<>(Arrays.asList(7))));
        List<Integer> two = Arrays.asList(1, 2);
        assertSame(two, IKt.optimizeReadOnlyList(two));
        // Unlike optimizeReadOnlyList, these two must return a new list even for an unchanged
        // input.
        assertNotSame(two, QKt.toList(two));
        assertNotSame(two, QKt.toMutableList(two));
        // A single char is returned, an empty array throws NoSuchElementException, and two or more
        // chars throw IllegalArgumentException.
        assertEquals('x', a_2.a(new char[]{'x'}));
        assertThrows(NoSuchElementException.class, () -> a_2.a(new char[0]));
        assertThrows(IllegalArgumentException.class, () -> a_2.a(new char[]{'x', 'y'}));
    }

    private static Continuation<String> completion(List<Object> results) {
        // Records every value passed to resumeWith, in order, under an empty context.
        return new Continuation<String>() {
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }

            public void resumeWith(Object result) {
                results.add(result);
            }
        };
    }

    @Test
    public void coroutineRunsItsBlockAndSuspendsOnTheMarker() {
        List<Object> results = new ArrayList<>();
        // Resuming with Unit runs the block on receiver "hi", and its return value "hi!" is passed
        // to the completion.
        b_2.a((String receiver, Continuation<? super String> c) -> receiver + "!", "hi", completion(results)).resumeWith(Unit.INSTANCE);
        assertEquals(Arrays.asList("hi!"), results);

        results.clear();
        List<Continuation<? super String>> suspended = new ArrayList<>();
        b_2.a((String receiver, Continuation<? super String> c) -> {
            suspended.add(c);
            // Returning the marker from b_2.a() means the completion receives nothing until the
            // captured continuation is resumed.
            return b_2.a();
        }, "hi", completion(results)).resumeWith(Unit.INSTANCE);
        assertTrue(results.isEmpty());
        suspended.get(0).resumeWith("later");
        assertEquals(Arrays.asList("later"), results);
        Continuation<String> plain = completion(results);
        // The one-argument b_2.a is expected to return this continuation unchanged.
        assertSame(plain, b_2.a(plain));
    }

    @Test
    public void playerPrefsDefaults() {
        // On a fresh application the token is null, the source and last played are empty, and the
        // equalizer is off even though DEFAULT_ENABLED is true.
        PlayerPrefs prefs = new PlayerPrefs(RuntimeEnvironment.getApplication());
        assertNull(prefs.getToken());
        assertEquals("", prefs.getSource());
        assertEquals("", prefs.getLastPlayed());
        assertFalse(prefs.isEqualizerEnabled());
        assertTrue(PlayerPrefs.DEFAULT_ENABLED);
    }
}
