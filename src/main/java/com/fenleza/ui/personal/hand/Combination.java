/*
 * Describes one candidate play as a list of same-value CardGroups plus a rank and a numeric kind,
 * and turns it into concrete cards. getPlayableCards builds the play from non-wildcard cards only,
 * while getAllCards lets wildcards count too. Both switch on kind to decide how many cards each
 * group must supply. They return an empty list when the groups cannot supply them or the kind is
 * not handled. Groups must be added with addGroup before either method is called.
 */
package com.fenleza.ui.personal.hand;

import com.fenleza.entity.Card;

import java.util.ArrayList;
import java.util.List;

public class Combination {

    private List<CardGroup> groups = new ArrayList<>();
    private int rank;
    int kind;

    public Combination(int rank, int kind) {
        this.rank = rank;
        this.kind = kind;
    }
    public List<CardGroup> getGroups() {
        return groups;
    }
    public int getRank() {
        return rank;
    }
    public void addGroup(CardGroup cardGroup) {
        groups.add(cardGroup);
    }


    /**
     * An empty list means the play cannot be formed from natural cards alone. Kinds 1, 2 and 3
     * read only the first group and need at least one group present, since groups.get(0) throws
     * IndexOutOfBoundsException on an empty list.
     */
    public List<Card> getPlayableCards() {
        List<Card> cards = new ArrayList<>();
        switch (kind) {
            case 1: {
                if (groups.get(0).countNormal() < 1) {
                    return new ArrayList<>();
                }
                return groups.get(0).takeNormal(1);
            }
            case 2: {
                if (groups.get(0).countNormal() < 2) {
                    return new ArrayList<>();
                }
                return groups.get(0).takeNormal(2);
            }

            case 3: {
                if (groups.get(0).countNormal() < 3) {
                    return new ArrayList<>();
                }
                return groups.get(0).takeNormal(3);
            }

            // Kind 6 accepts two shapes: one group with exactly four non-wildcards, or two groups
            // with exactly one non-wildcard each; a group holding three naturals and a wildcard
            // matches neither and yields an empty list.
            case 6: {
                if (groups.size() == 1 && groups.get(0).countNormal() == 4) {
                    return groups.get(0).takeNormal(4);
                } else if (
                        groups.size() == 2 &&
                                groups.get(0).countNormal() == 1 &&
                                groups.get(1).countNormal() == 1
                        ) {
                    cards.add(groups.get(0).firstNormal());
                    cards.add(groups.get(1).firstNormal());
                    return cards;
                }
                return new ArrayList<>();
            }

            case 15: {
                if (groups.size() == 1 && groups.get(0).countNormal() == 4) {
                    return groups.get(0).takeNormal(4);
                }
                return new ArrayList<>();
            }

            // Every group must give two naturals, and one short group discards the pairs already
            // gathered, e.g. groups [5, 5] and [6, wild] return empty.
            case 14:
                for (CardGroup cardGroup : groups) {
                    List<Card> pair = cardGroup.takeNormal(2);
                    if (pair.size() < 2) {
                        return new ArrayList<>();
                    }
                    cards.addAll(pair);
                }
                return cards;
            // Each group contributes its first natural card, so the result has one card per group
            // in group order.
            case 9:
                for (CardGroup cardGroup : groups) {
                    Card card = cardGroup.firstNormal();
                    if (card == null) {
                        return new ArrayList<>();
                    }
                    cards.add(card);
                }
                return cards;
            case 10:
                for (CardGroup cardGroup : groups) {
                    List<Card> triple = cardGroup.takeNormal(3);
                    if (triple.size() < 3) {
                        return new ArrayList<>();
                    }
                    cards.addAll(triple);
                }
                return cards;
        }
        return new ArrayList<>();
    }



    /**
     * Uses the same dispatch as getPlayableCards but counts and takes cards with getCount and
     * takeAny, so wildcards fill slots; a group [9, wild] therefore satisfies kind 2 here while
     * getPlayableCards rejects it.
     */
    public List<Card> getAllCards() {
        List<Card> cards = new ArrayList<>();
        switch (kind) {

            case 1: {
                if (groups.get(0).getCount() < 1) {
                    return new ArrayList<>();
                }
                return groups.get(0).takeAny(1);
            }
            case 2: {
                if (groups.get(0).getCount() < 2) {
                    return new ArrayList<>();
                }
                return groups.get(0).takeAny(2);
            }
            case 3: {
                if (groups.get(0).getCount() < 3) {
                    return new ArrayList<>();
                }
                return groups.get(0).takeAny(3);
            }

            case 6: {
                if (groups.size() == 1 && groups.get(0).getCount() == 4) {
                    return groups.get(0).takeAny(4);
                } else if (
                        groups.size() == 2 &&
                                groups.get(0).getCount() == 1 &&
                                groups.get(1).getCount() == 1
                ) {
                    // Each group holds exactly one card, so get(0) is that card whatever its
                    // wildcard status.
                    cards.add(groups.get(0).getCards().get(0));
                    cards.add(groups.get(1).getCards().get(0));
                    return cards;
                }
                return new ArrayList<>();
            }

            case 15: {
                if (groups.size() == 1 && groups.get(0).getCount() == 4) {
                    return groups.get(0).takeAny(4);
                }
                return new ArrayList<>();
            }

            case 14:
                for (CardGroup cardGroup : groups) {
                    List<Card> pair = cardGroup.takeAny(2);
                    if (pair.size() < 2) {
                        return new ArrayList<>();
                    }
                    cards.addAll(pair);
                }
                return cards;
            // Takes up to one card per group, in group order, regardless of wildcard status.
            case 9:
                for (CardGroup cardGroup : groups) {
                    List<Card> card = cardGroup.takeAny(1);
                    if (card == null) {
                        return new ArrayList<>();
                    }
                    cards.addAll(card);
                }
                return cards;
            case 10:
                for (CardGroup cardGroup : groups) {
                    List<Card> triple = cardGroup.takeAny(3);
                    if (triple.size() < 3) {
                        return new ArrayList<>();
                    }
                    cards.addAll(triple);
                }
                return cards;
        }
        return new ArrayList<>();
    }
}
