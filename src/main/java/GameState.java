import java.util.Vector;

/**
 * Global game progress kept in static fields. reset() fills everything except queue and skills,
 * which must be set before pickups or activations.
 */
public class GameState {
  public static int mode;
  public static int health;
  public static int level;
  public static int maxHealth;
  public static int maxEnergy;
  public static int kills;
  public static int bonus;
  public static GameState2[] slots;
  public static Vector items;
  public static int[] slotCooldowns;
  public static int points;
  public static boolean paused;
  public static GameState2[] queue;
  public static GameState2[] skills;
  public static int turn;
  public static int timer;
  public static boolean changed;
  public static int[] thresholdsA;
  public static int[] thresholdsB;
  public static int[] thresholdsC;
  public static int phase;
  public static int[] queueEntries;
  public static int queueSize;
  public static int state;
  public static int stage;

  static {
    paused = false;
    state = GameState.STATE_IDLE;
    stage = 1;

  }

  public final static void reset() {
    slots = new GameState2[2];
    state = STATE_IDLE;
    stage = 1;
    items = new Vector();

    // -1 marks an unused slot. At most 30 distinct indices fit; the 31st throws.
    queueEntries = new int[30];
    queueSize = 0;
    for (int i = 0; i < queueEntries.length; i++) {
      queueEntries[i] = -1;
    }

    slotCooldowns = new int[5];
    level = 1;
    mode = 0;
    health = 100;
    maxEnergy = 200;
    maxHealth = 200;
    kills = 0;
    bonus = 0;
    points = 0;
    paused = false;
    turn = 0;
    timer = 0;
    changed = false;

    // thresholdsA and thresholdsC hold pickup keys that consumeKey zeroes out. thresholdsB holds
    // five counters for the keys '1' to '5'.
    thresholdsA = (new int[]{6, 11, 16, 20, 24, 28, 32, 36, 40, 44, 48});

    thresholdsB = (new int[]{100, 100, 100, 100, 100});

    thresholdsC = (new int[]{5, 10, 15, 19, 23, 27, 31, 35, 39, 43, 47});

    phase = 0;
  }

  /**
   * Fills the item templates by item id (weapons 0-48, gems 49-53, scrolls 54-78; 'O' 79 and 'P'
   * 80 never reach the bag), the 30 achievements, each rewarding weapon 2 + its index, and the two
   * weapon slots from state and stage.
   */
  public static void loadItems() {
    String[] gems = {"红宝石", "猫眼石", "绿玛瑙", "紫水晶", "钻石"};
    queue = new GameState2[81];
    for (int id = 0; id < 79; id++) {
      GameState2 item = new GameState2();
      item.damage = id;
      if (id < 49) {
        // Even ids go to slot 0 with the club, odd ids to slot 1 with the slingshot.
        item.label = "武器" + id;
        item.newCount = id % 2;
        item.forCount = 2 + id / 4;
        item.caption = "攻击力" + item.forCount;
        item.byteText = "wq" + id;
        item.attack = id < 14 ? id : id + 7;
      } else if (id < 54) {
        item.label = gems[id - 49];
        item.caption = "用来强化武器的宝石";
        item.experience = 1;
        item.attack = id - 35;
      } else {
        item.label = "卷轴" + (id - 53);
        item.caption = "用来强化武器的卷轴";
        item.experience = 1;
        item.attack = id > 62 ? 20 : 19;
      }
      queue[id] = item;
    }
    queue[0].label = "狼牙棒";
    queue[1].label = "弹弓";
    skills = new GameState2[30];
    for (int i = 0; i < skills.length; i++) {
      skills[i] = new GameState2();
      skills[i].newCount = 2 + i;
    }
    slots[0] = template(state);
    slots[1] = template(stage);
  }

  /**
   * A fresh copy of the template of an item id.
   */
  public static GameState2 template(int id) {
    GameState2 item = new GameState2();
    item.copyFrom(queue[id]);
    return item;
  }

  public static void activate(int index) {
    // do not enable more than one of each skill
    for (int i = 0; i < queueEntries.length; i++) {
      if (queueEntries[i] == index) {
        return;
      }
    }
    // The index is recorded before applyPickup runs. That call can reach consumeKey and then
    // activate again, and the early return above ends the recursion.
    queueEntries[queueSize] = index;
    queueSize++;
    if (skills[index].newCount != 0) {
      applyPickup(0, skills[index].newCount, 1);
    }
    changed = true;
  }


  public static final int STATE_IDLE = 0,
      STATE_PLAYING = 1,
  STATE_WON = 2,
  STATE_LOST = 3,
  STATE_PAUSED = 4,
  STATE_OVER = 5;


  /**
   * Each time a list is found fully cleared, activate runs again; the duplicate check there makes
   * repeats harmless.
   */
  public static void consumeKey(int index, int count) {
    int solved = 0;
    int dir = 0;
    int items = 0;
    for (int i = 0; i < thresholdsC.length; i++) {
      if (thresholdsC[i] == index) {
        thresholdsC[i] = 0;
      }
    }
    for (int i = 0; i < thresholdsC.length; i++) {
      if (thresholdsC[i] == 0) {
        items++;
      }
    }

    if (items == 11) {
      // all entries cleared
      activate(25);
    }
    for (int i = 0; i < thresholdsA.length; i++) {
      if (thresholdsA[i] == index) {
        thresholdsA[i] = 0;
        activate(21);
      }
    }
    for (int i = 0; i < thresholdsA.length; i++) {
      if (thresholdsA[i] == 0) {
        solved++;
      }
    }

    if (solved == 11) {
      // all entries cleared
      activate(22);
    }

    // The index is compared with character codes. A counter stops taking decrements once it
    // reaches zero or below.
    if (index == '1' && thresholdsB[0] > 0) {
      thresholdsB[0] -= (count);
    }
    if (index == '2' && thresholdsB[1] > 0) {
      thresholdsB[1] -= (count);
    }
    if (index == '3' && thresholdsB[2] > 0) {
      thresholdsB[2] -= (count);
    }
    if (index == '4' && thresholdsB[3] > 0) {
      thresholdsB[3] -= (count);
    }
    if (index == '5' && thresholdsB[4] > 0) {
      thresholdsB[4] -= (count);
    }
    for (int i = 0; i < thresholdsB.length; i++) {
      if (thresholdsB[i] == 0) {
        dir++;
      }
    }

    if (dir == thresholdsB.length) {
      // all counters used up exactly
      activate(23);
    }
  }

  public static void applyPickup(int pu, int ent, int PICKUP_AMOUNT_INVEN) {
    // Runs for every pickup, including 'O' and 'P', before their special handling.
    consumeKey(ent, PICKUP_AMOUNT_INVEN);
    if (ent == 'O') {
      // MAX HEALTH
      maxHealth = maxEnergy;
      return;
    } else if (ent == 'P') {
      health += (100);
      return;
    }
    GameState2 gameState2 = new GameState2();
    // ent must be a valid index into queue. A matching inventory item only gains lives; the copy
    // is then thrown away.
    gameState2.copyFrom(queue[ent]);
    gameState2.lives = PICKUP_AMOUNT_INVEN;
    // Check if in inventory
    for (int i = 0; i < items.size(); i++) {
      GameState2 gs2 = (GameState2) items.elementAt(i);
      if (gs2.damage == ent) {
        gs2.lives += (PICKUP_AMOUNT_INVEN);
        return;
      }
    }
    items.addElement(gameState2);
  }
}
