package chatserver;

/**
 * One fighter slot of the room: three per PC (slot K belongs to PC K / 3), the rest for computer
 * players.
 */
public class Slot {

    public boolean active;
    public int partnerSlot = -1;
    public int roomIndex = -1;
    public int teamIndex;
    public int team = -1;
    public int side;
    public int character;
    public int score;
    public String name = "";
}
