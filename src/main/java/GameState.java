import java.util.Vector;

/**
 * Global game progress kept in static fields. reset() fills everything except itemTemplates and
 * achievements, which must be set before pickups or activations.
 */
public class GameState {
  public static int money;
  public static int ammo;
  public static int level;
  public static int health;
  public static int maxHealth;
  public static int playerAttack;
  public static int attackBonus;
  public static GameState2[] slots;
  public static Vector items;
  public static int[] charmCharges;
  public static int selectedCharm;
  public static boolean clubSelected;
  public static GameState2[] itemTemplates;
  public static GameState2[] achievements;
  public static int bountyHousesSearched;
  public static int zombiesKilled;
  public static boolean achievementUnlocked;
  public static int[] thresholdsA;
  public static int[] gemsLeft;
  public static int[] thresholdsC;
  public static int chestsOpened;
  public static int[] unlockedAchievements;
  public static int unlockedCount;
  public static int clubId;
  public static int slingshotId;

  static {
    clubSelected = false;
    clubId = GameState.STATE_IDLE;
    slingshotId = 1;

  }

  public final static void reset() {
    slots = new GameState2[2];
    clubId = STATE_IDLE;
    slingshotId = 1;
    items = new Vector();

    // -1 marks an unused slot. At most 30 distinct indices fit; the 31st throws.
    unlockedAchievements = new int[30];
    unlockedCount = 0;
    for (int i = 0; i < unlockedAchievements.length; i++) {
      unlockedAchievements[i] = -1;
    }

    charmCharges = new int[5];
    level = 1;
    money = 0;
    ammo = 100;
    maxHealth = 200;
    health = 200;
    playerAttack = 0;
    attackBonus = 0;
    selectedCharm = 0;
    clubSelected = false;
    bountyHousesSearched = 0;
    zombiesKilled = 0;
    achievementUnlocked = false;

    // thresholdsA and thresholdsC hold pickup keys that trackPickup zeroes out. gemsLeft holds
    // five counters for the keys '1' to '5'.
    thresholdsA = (new int[]{6, 11, 16, 20, 24, 28, 32, 36, 40, 44, 48});

    gemsLeft = (new int[]{100, 100, 100, 100, 100});

    thresholdsC = (new int[]{5, 10, 15, 19, 23, 27, 31, 35, 39, 43, 47});

    chestsOpened = 0;
  }

  /**
   * Fills the item templates by item id (weapons 0-48, gems 49-53, scrolls 54-78; 'O' 79 and 'P'
   * 80 never reach the bag), the 30 achievements, each rewarding weapon 2 + its index, and the two
   * weapon slots from clubId and slingshotId.
   */
  public static void loadItems() {
    String[] gems = {"红宝石", "猫眼石", "绿玛瑙", "紫水晶", "钻石"};
    itemTemplates = new GameState2[81];
    for (int id = 0; id < 79; id++) {
      GameState2 item = new GameState2();
      item.damage = id;
      if (id < 49) {
        // Even ids go to slot 0 with the club, odd ids to slot 1 with the slingshot.
        item.label = "武器" + id;
        item.newCount = id % 2;
        item.attackPower = 2 + id / 4;
        item.caption = "攻击力" + item.attackPower;
        item.imageName = "wq" + id;
        item.iconIndex = id < 14 ? id : id + 7;
      } else if (id < 54) {
        item.label = gems[id - 49];
        item.caption = "用来强化武器的宝石";
        item.experience = 1;
        item.iconIndex = id - 35;
      } else {
        item.label = "卷轴" + (id - 53);
        item.caption = "用来强化武器的卷轴";
        item.experience = 1;
        item.iconIndex = id > 62 ? 20 : 19;
      }
      itemTemplates[id] = item;
    }
    itemTemplates[0].label = "狼牙棒";
    itemTemplates[1].label = "弹弓";
    achievements = new GameState2[30];
    for (int i = 0; i < achievements.length; i++) {
      achievements[i] = new GameState2();
      achievements[i].newCount = 2 + i;
    }
    slots[0] = template(clubId);
    slots[1] = template(slingshotId);
  }

  /**
   * A fresh copy of the template of an item id.
   */
  public static GameState2 template(int id) {
    GameState2 item = new GameState2();
    item.copyFrom(itemTemplates[id]);
    return item;
  }

  public static void activate(int index) {
    // do not enable more than one of each skill
    for (int i = 0; i < unlockedAchievements.length; i++) {
      if (unlockedAchievements[i] == index) {
        return;
      }
    }
    // The index is recorded before applyPickup runs. That call can reach trackPickup and then
    // activate again, and the early return above ends the recursion.
    unlockedAchievements[unlockedCount] = index;
    unlockedCount++;
    if (achievements[index].newCount != 0) {
      applyPickup(0, achievements[index].newCount, 1);
    }
    achievementUnlocked = true;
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
  public static void trackPickup(int itemId, int amount) {
    int clearedA = 0;
    int emptiedGems = 0;
    int clearedC = 0;
    for (int i = 0; i < thresholdsC.length; i++) {
      if (thresholdsC[i] == itemId) {
        thresholdsC[i] = 0;
      }
    }
    for (int i = 0; i < thresholdsC.length; i++) {
      if (thresholdsC[i] == 0) {
        clearedC++;
      }
    }

    if (clearedC == 11) {
      // all entries cleared
      activate(25);
    }
    for (int i = 0; i < thresholdsA.length; i++) {
      if (thresholdsA[i] == itemId) {
        thresholdsA[i] = 0;
        activate(21);
      }
    }
    for (int i = 0; i < thresholdsA.length; i++) {
      if (thresholdsA[i] == 0) {
        clearedA++;
      }
    }

    if (clearedA == 11) {
      // all entries cleared
      activate(22);
    }

    // The item id is compared with character codes. A counter stops taking decrements once it
    // reaches zero or below.
    if (itemId == '1' && gemsLeft[0] > 0) {
      gemsLeft[0] -= amount;
    }
    if (itemId == '2' && gemsLeft[1] > 0) {
      gemsLeft[1] -= amount;
    }
    if (itemId == '3' && gemsLeft[2] > 0) {
      gemsLeft[2] -= amount;
    }
    if (itemId == '4' && gemsLeft[3] > 0) {
      gemsLeft[3] -= amount;
    }
    if (itemId == '5' && gemsLeft[4] > 0) {
      gemsLeft[4] -= amount;
    }
    for (int i = 0; i < gemsLeft.length; i++) {
      if (gemsLeft[i] == 0) {
        emptiedGems++;
      }
    }

    if (emptiedGems == gemsLeft.length) {
      // all counters used up exactly
      activate(23);
    }
  }

  public static void applyPickup(int pu, int itemId, int amount) {
    // Runs for every pickup, including 'O' and 'P', before their special handling.
    trackPickup(itemId, amount);
    if (itemId == 'O') {
      // MAX HEALTH
      health = maxHealth;
      return;
    } else if (itemId == 'P') {
      ammo += 100;
      return;
    }
    GameState2 item = new GameState2();
    // itemId must be a valid index into itemTemplates. A matching inventory item only gains
    // quantity; the copy is then thrown away.
    item.copyFrom(itemTemplates[itemId]);
    item.quantity = amount;
    // Check if in inventory
    for (int i = 0; i < items.size(); i++) {
      GameState2 owned = (GameState2) items.elementAt(i);
      if (owned.damage == itemId) {
        owned.quantity += amount;
        return;
      }
    }
    items.addElement(item);
  }
}
