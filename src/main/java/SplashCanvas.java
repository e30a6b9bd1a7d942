/*
 * Shows a loading screen: the constructor starts a thread whose run loop, every frameDelayMs while
 * loading is true and the game is not paused, advances loadProgress by one, builds the GameScene
 * on the shared GameCanvas once past 15, and clears loading at 100. paint draws the progress bar,
 * the percentage and one tip chosen by storyIndex, with its category label.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class SplashCanvas extends Canvas implements Runnable {

	GameCanvas canvas;

	/**
	 * False by default, so nothing advances or draws until it is set true.
	 */
	public boolean loading;

	public int loadProgress;

	/**
	 * Indexes both rows of storyTexts, so it must stay within 0..20.
	 */
	public int storyIndex = 0;

	/**
	 * Built once from storyIndex in paint; a later storyIndex change shows a new label but the old
	 * text unless this is reset to null.
	 */
	public String[] wrappedText;

	/**
	 * Row 0 holds tips, row 1 the matching category label at the same index.
	 */
	String[][] storyTexts = {
			{
					"房子或山洞中能够搜索到金钱或弹药",
					"缠着绷带的大僵尸可以召唤从天上落下的石块攻击你",
					"跳跳僵尸的移动速度非常快，让它们尾随你是一件很危险的事情",
					"想买东西没钱怎么办？已经通过的某些关卡可能会成为你的提款机",
					"关卡当中不能补血，你只有在通过一关之后在商店里购买补给",
					"僵尸掉落的财物在地上存留一会儿就会消失，所以你要抓紧时间拾取",
					"满血过关是关卡三星评级的标准之一",
					"某些特定成就达成后会得到古董武器",
					"古董武器只有一个作用，那就是卖钱",
					"鉴宝等于买彩票，运气好了能买到牛掰武器，运气不好的话…奉劝你还是老老实实杀怪攒钱吧",
					"强化武器也是要看运气的，“赔了夫人又折兵”就是说的那些倒霉鬼",
					"随着关卡的深入，僵尸的能力也在不断增长",
					"宝石是用来强化武器的。当然，多余的宝石卖给商店也是不错的选择",
					"高级武器有两个来源，一是鉴宝抽奖，二是用卷轴强化",
					"右软键打开背包，可以对五行符进行设置，以达到吸收某种符灵的目的",
					"僵尸死亡后会掉落符灵，收集一定数量的符灵并释放会得到特殊的魔法效果",
					"各种高级武器装备后都有特殊效果，你可以搭配使用",
					"重新开始游戏会清空所有的存档，包括已经获得的成就",
					"僵尸越厉害，杀死它的掉落也就越丰厚",
					"在关卡中切换五行符会将之前已经吸收的符灵清空",
					"见了宝箱一定不要错过，攻击就是了"

			},
			{
					"——生财篇",
					"——怪物篇",
					"——怪物篇",
					"——生财篇",
					"——经验篇",
					"——生财篇",
					"——经验篇",
					"——生财篇",
					"——生财篇",
					"——经验篇",
					"——经验篇",
					"——怪物篇",
					"——生财篇",
					"——经验篇",
					"——战斗篇",
					"——战斗篇",
					"——战斗篇",
					"——经验篇",
					"——生财篇",
					"——战斗篇",
					"——生财篇"
			} };

	private volatile Thread thread;

	public SplashCanvas(final GameCanvas canvas) {

		this.canvas = canvas;

		this.thread = new Thread(this);

		this.thread.start();

	}

	public void paint(Graphics g) {

		if (this.loading) {

			g.setColor(0x000000);

			g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			g.setColor(0x808080);
			// The bar sits one text line plus 8 px above the bottom, leaving room for the
			// percentage; e.g. height 320 and line height 16 put it at y 296.
			g.drawRect(0, GameCanvas.screenHeight
					- GraphicsUtil.getLineHeight() - 4 - 4,
					GameCanvas.screenWidth, 4);
			g.setColor(0xB0B0B0);
			// Fill scales with progress: width 240 at 50% fills 120 px.
			g.fillRect(0, GameCanvas.screenHeight
					- GraphicsUtil.getLineHeight() - 4 - 4,
					GameCanvas.screenWidth * this.loadProgress / 100, 4);

			GraphicsUtil.drawColoredText(g, "加载中..." + this.loadProgress + "%",
					GameCanvas.screenWidth
							- GraphicsUtil.getStringWidth("加载中..."
									+ this.loadProgress + "%"),
					GameCanvas.screenHeight - GraphicsUtil.getLineHeight() - 4,
					0, 0xFFFFFF, 0);

			if (wrappedText == null){
				String text = "　　“"+storyTexts[0][storyIndex]+"。”";
				wrappedText = GraphicsUtil.wrapTextByWidth(text,GameCanvas.screenWidth - 40);
			}

			g.setFont(GameCanvas.smallFont);
			g.setColor(0xFFFFFF);
			g.drawString("《老道笔记》",(GameCanvas.screenWidth - GameCanvas.smallFont.stringWidth("《老道笔记》"))/2,30,0);
			g.drawString(storyTexts[1][storyIndex],GameCanvas.screenWidth - GameCanvas.smallFont.stringWidth(storyTexts[1][storyIndex]),30 + GameCanvas.smallFont.getHeight() + 5,0);
			GraphicsUtil.drawTextLinesFont(g, wrappedText, (GameCanvas.screenWidth - GameCanvas.smallFont.stringWidth(wrappedText[0])) / 2, 30 + 3*GameCanvas.smallFont.getHeight() + 5, 0, 10,GameCanvas.smallFont);

		}

	}

	public static int frameDelayMs = 40;

	public void run() {

		long lastFrameTime=0;
		while (true) {

			Thread current = this.thread;
			Thread.yield();

			// Any exception is printed and the loop keeps running.
			try {

				long animGapTime = System.currentTimeMillis() - lastFrameTime;

				// lastFrameTime starts at 0, so the first pass always runs a frame.
				if (animGapTime >= frameDelayMs) {
					
					lastFrameTime = System.currentTimeMillis();

					if (this.loading) {

						if (!GameCanvas.paused) {

							// Start building the game scene once loading is past 15%
							if (this.loadProgress > 15
									&& this.canvas.scene== null) {

								this.canvas.scene = new GameScene(
										this.canvas);

							}

							this.loadProgress++;

							if (this.loading && this.loadProgress >= 100) {

								this.loading = false;

							}

						}

						this.repaint();
						// Forces the paint to finish before the next frame.
						this.serviceRepaints();

					}

				}

			} catch (Exception exception) {
				exception.printStackTrace();
			}

		}

	}

}
