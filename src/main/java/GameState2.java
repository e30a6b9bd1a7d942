/**
 * Holds a flat set of public counters, stats and strings; copyFrom overwrites every one of these
 * fields with the values of another instance, so two objects can be made to match field for field.
 */
public class GameState2
{
	public int level;
	public int rise;
	public int achvKillMonsterCount=0;
	public int itemCount;
	public int jumpCount;
	public int achvItemCount=0;
	/**
	 * Starts at 1 while the other counters start at 0.
	 */
	public int quantity=1;
	public int damage;
	public String label;
	public String caption;
	public int newCount;
	public int flags;
	public int count;
	public int attackPower;
	public int poisonDamage;
	public int critChance;
	public int elseValue;
	public int slowAmount;
	public int speed;
	public int experience;
	public int durationSeconds;
	public String imageName;
	public int iconIndex;
	public int tryCount;
	public int nullCount;
	public int caseIndex;
	public String[] names;
	public int ifCount=0;
	public int knockbackPower=0;
	
	/**
	 * Passing null throws NullPointerException on the first read, before any field changes.
	 */
	public final void copyFrom(GameState2 that) 
	{
        level = that.level;
        rise = that.rise;
        achvKillMonsterCount = that.achvKillMonsterCount;
        itemCount = that.itemCount;
        jumpCount = that.jumpCount;
        achvItemCount = that.achvItemCount;
        quantity = that.quantity;
        damage = that.damage;
        label = that.label;
        caption = that.caption;
        newCount = that.newCount;
        flags = that.flags;
        count = that.count;
        attackPower = that.attackPower;
        poisonDamage = that.poisonDamage;
        critChance = that.critChance;
        elseValue = that.elseValue;
        slowAmount = that.slowAmount;
        speed = that.speed;
        experience = that.experience;
        durationSeconds = that.durationSeconds;
        imageName = that.imageName;
        iconIndex = that.iconIndex;
        tryCount = that.tryCount;
        nullCount = that.nullCount;
        caseIndex = that.caseIndex;
        // Only the array reference is copied, so both objects share one names array and element
        // changes show in both.
        names = that.names;
        ifCount = that.ifCount;
        knockbackPower = that.knockbackPower;
    }
}
