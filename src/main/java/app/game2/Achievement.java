/*
 * Holds one achievement's text, id, reward and unlock flags; a non-zero target marks it as tracked
 * against a progress counter, while a zero target leaves it to be unlocked only through the
 * reached flag.
 */
package app.game2;

public final class Achievement {
    final Achievements owner;
    public int reward;
    public String name;
    public String message;
    public short id;
    public boolean claimed;
    public boolean tracked;
    public int target;
    public boolean reached;
    public int type;

    public Achievement(Achievements owner, String name, String message, short id, int target, int type, int reward) {
        this.owner = owner;
        this.reward = 0;
        this.name = name;
        this.message = message;
        this.id = id;
        this.claimed = false;
        // Target 0 means no counter applies, so tracked stays false.
        if (target != 0) {
            this.tracked = true;
        } else {
            this.tracked = false;
        }
        this.target = target;
        this.reached = false;
        this.type = type;
        this.reward = reward;
    }
}
