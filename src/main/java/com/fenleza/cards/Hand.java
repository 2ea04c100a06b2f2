/*
 * Describes one candidate play as a list of same-value card groups plus a rank and a numeric type
 * code, and turns it into the concrete cards to play. Groups are appended with addGroup;
 * getPlayCards then draws only non-wildcard cards, while getAnyPlayCards lets wildcards fill in.
 * For both, the type code decides how many cards to draw from which groups, and an empty list
 * means the groups cannot supply that play.
 */
package com.fenleza.cards;

import com.fenleza.entity.Card;

import java.util.ArrayList;
import java.util.List;

/**
 * 出牌组合.
 */
public class Hand {

    /**
     * Groups in the order they were added; both draw methods emit cards in this order.
     */
    private List<CardGroup> cards = new ArrayList<CardGroup>();

    /**
     * 手牌评分
     */
    private int rank;

    /**
     * 牌型
     */
    int type;

    public Hand(int rank, int type) {
        super();
        this.rank = rank;
        this.type = type;
    }

    public List<CardGroup> getCards() {
        return cards;
    }

    public int getRank() {
        return rank;
    }

    public void addGroup(CardGroup group) {
        this.cards.add(group);
    }

    /**
     * An empty result means a required group lacks enough non-wildcard cards; partial results are
     * dropped, so callers get either the whole play or nothing.
     */
    public List<Card> getPlayCards() {
        List<Card> results;
        results = new ArrayList<Card>();

        switch (type) {
            // Type 9 needs one non-wildcard card from every group; a single group holding only
            // wildcards empties the whole result.
            case 9: // 每组取一张
                for (CardGroup g : this.cards) {
                    Card c = g.firstNormal();
                    if (c != null) {
                        results.add(c);
                    } else {
                        return new ArrayList<Card>();
                    }
                }
                break;
            // Type 10 takes three non-wildcard cards per group; groups of value 5 and 6 with three
            // normal cards each give six cards.
            case 10: // 每组取三张
                for (CardGroup g : this.cards) {
                    List<Card> oneCards = g.takeNormal(3);
                    if (oneCards.size() == 3) {
                        results.addAll(oneCards);
                    } else {
                        return new ArrayList<Card>();
                    }
                }
                break;
            case 14: // 每组取两张
                for (CardGroup g : this.cards) {
                    List<Card> oneCards = g.takeNormal(2);
                    if (oneCards.size() == 2) {
                        results.addAll(oneCards);
                    } else {
                        return new ArrayList<Card>();
                    }
                }
                break;
            case 15:
                // Type 15 accepts only a single group with exactly four non-wildcard cards, and
                // returns all four.
                if (this.cards.size() == 1 && cards.get(0).countNormal() == 4) {
                    return cards.get(0).takeNormal(4);
                } else {
                    return new ArrayList<Card>();
                }
            case 6:
                // Type 6 accepts either four normal cards in one group or two groups holding
                // exactly one normal card each; a countNormal of 1 means firstNormal returns a
                // card here.
                if (this.cards.size() == 1 && cards.get(0).countNormal() == 4) {
                    return cards.get(0).takeNormal(4);
                } else if (this.cards.size() == 2 && cards.get(0).countNormal() == 1 && cards.get(1).countNormal() == 1) {
                    results.add(cards.get(0).firstNormal());
                    results.add(cards.get(1).firstNormal());
                    return results;
                } else {
                    return new ArrayList<Card>();
                }

            case 1:
                // Types 1, 2 and 3 draw only from the first group and ignore the rest; with no
                // groups at all, cards.get(0) throws IndexOutOfBoundsException.
                if (cards.get(0).countNormal() < 1) {
                    return new ArrayList<Card>();
                } else {
                    return cards.get(0).takeNormal(1);
                }

            case 2:
                if (cards.get(0).countNormal() < 2) {
                    return new ArrayList<Card>();
                } else {
                    return cards.get(0).takeNormal(2);
                }
            case 3:
                if (cards.get(0).countNormal() < 3) {
                    return new ArrayList<Card>();
                } else {
                    return cards.get(0).takeNormal(3);
                }
            // Unknown type codes yield an empty list.
            default:
                results = new ArrayList<Card>();
                break;
        }

        return results;
    }

    /**
     * 返回可以任意牌出
     */
    public List<Card> getAnyPlayCards() {
        // Mirrors getPlayCards but counts with getCount and draws with takeAny, so wildcard cards
        // in a group count toward each requirement.
        List<Card> results;
        results = new ArrayList<Card>();

        switch (type) {
            case 9: // 每组取一张
                for (CardGroup g : this.cards) {
                    List<Card> oneCards = g.takeAny(1);
                    if (oneCards != null) {
                        results.addAll(oneCards);
                    } else {
                        return new ArrayList<Card>();
                    }
                }
                break;
            case 10: // 每组取三张
                for (CardGroup g : this.cards) {
                    // A group of three that holds one wildcard passes here but fails the same type
                    // 10 check in getPlayCards.
                    List<Card> oneCards = g.takeAny(3);
                    if (oneCards.size() == 3) {
                        results.addAll(oneCards);
                    } else {
                        return new ArrayList<Card>();
                    }
                }
                break;
            case 14: // 每组取两张
                for (CardGroup g : this.cards) {
                    List<Card> oneCards = g.takeAny(2);
                    if (oneCards.size() == 2) {
                        results.addAll(oneCards);
                    } else {
                        return new ArrayList<Card>();
                    }
                }
                break;
            case 15:
                if (this.cards.size() == 1 && cards.get(0).getCount() == 4) {
                    return cards.get(0).takeAny(4);
                } else {
                    return new ArrayList<Card>();
                }
            case 6:
                // Here the two-group form needs each group to hold exactly one card of any kind,
                // so get(0) is that card.
                if (this.cards.size() == 1 && cards.get(0).getCount() == 4) {
                    return cards.get(0).takeAny(4);
                } else if (this.cards.size() == 2 && cards.get(0).getCount() == 1 && cards.get(1).getCount() == 1) {
                    results.add(cards.get(0).getCards().get(0));
                    results.add(cards.get(1).getCards().get(0));
                    return results;
                } else {
                    return new ArrayList<Card>();
                }

            case 1:
                // Types 1 to 3 again read only the first group.
                if (cards.get(0).getCount() < 1) {
                    return new ArrayList<Card>();
                } else {
                    return cards.get(0).takeAny(1);
                }

            case 2:
                if (cards.get(0).getCount() < 2) {
                    return new ArrayList<Card>();
                } else {
                    return cards.get(0).takeAny(2);
                }
            case 3:
                if (cards.get(0).getCount() < 3) {
                    return new ArrayList<Card>();
                } else {
                    return cards.get(0).takeAny(3);
                }
            default:
                return new ArrayList<Card>();
        }
        return results;
    }

}
