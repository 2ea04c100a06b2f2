package com.fenleza;

import static org.junit.Assert.assertEquals;

import com.fenleza.cards.DeckBuilder;
import com.fenleza.entity.Card;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Real cards of one deck by value (3..13, 14 = A, 15 = 2, 16 and 17 the jokers). */
public class DeckCards {

    private Card[] deck;
    /** Cards handed out; none is handed out twice until it leaves this set. */
    public final Set<Card> taken = new HashSet<>();

    public List<Card> of(int... values) {
        if (deck == null) {
            deck = DeckBuilder.createDeck(RuntimeEnvironment.getApplication());
        }
        List<Card> out = new ArrayList<>();
        for (int v : values) {
            for (Card c : deck) {
                if (c.getValue() == v && taken.add(c)) {
                    out.add(c);
                    break;
                }
            }
        }
        assertEquals("cards " + Arrays.toString(values), values.length, out.size());
        return out;
    }
}
