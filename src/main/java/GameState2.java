public class GameState2
{
	public int level;
	public int voidCount;
	public int achvKillMonsterCount=0;
	public int itemCount;
	public int jumpCount;
	public int achvItemCount=0;
	public int lives=1;
	public int damage;
	public String label;
	public String caption;
	public int newCount;
	public int flags;
	public int count;
	public int forCount;
	public int doCount;
	public int money;
	public int elseValue;
	public int goToIndex;
	public int health;
	public int experience;
	public int charLevel;
	public String byteText;
	public int attack;
	public int tryCount;
	public int nullCount;
	public int caseIndex;
	public String[] names;
	public int ifCount=0;
	public int lastValue=0;
	
	/**
	 * Copies every field by plain assignment, so a new field must be added here too or copies keep
	 * their old value.
	 */
	public final void copyFrom(GameState2 that) 
	{
        level = that.level;
        voidCount = that.voidCount;
        achvKillMonsterCount = that.achvKillMonsterCount;
        itemCount = that.itemCount;
        jumpCount = that.jumpCount;
        achvItemCount = that.achvItemCount;
        lives = that.lives;
        damage = that.damage;
        label = that.label;
        caption = that.caption;
        newCount = that.newCount;
        flags = that.flags;
        count = that.count;
        forCount = that.forCount;
        doCount = that.doCount;
        money = that.money;
        elseValue = that.elseValue;
        goToIndex = that.goToIndex;
        health = that.health;
        experience = that.experience;
        charLevel = that.charLevel;
        byteText = that.byteText;
        attack = that.attack;
        tryCount = that.tryCount;
        nullCount = that.nullCount;
        caseIndex = that.caseIndex;
        // The array is shared rather than cloned, so changing an element through either object
        // shows in both.
        names = that.names;
        ifCount = that.ifCount;
        lastValue = that.lastValue;
    }
}
