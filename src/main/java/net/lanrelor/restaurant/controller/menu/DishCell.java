package net.lanrelor.restaurant.controller.menu;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.lanrelor.pmlib.fs.FileUtils;
import net.lanrelor.pmlib.net.http.DownloadFileRequest;
import net.lanrelor.pmlib.net.http.DownloadFileTask;
import net.lanrelor.pmlib.net.http.ITaskListener;
import net.lanrelor.pmlib.ui.BitmapWorkerRequest;
import net.lanrelor.pmlib.ui.BitmapWorkerTask;
import net.lanrelor.restaurant.DataManager;
import net.lanrelor.restaurant.Theme;
import net.lanrelor.restaurant.dialog.DishDialog;
import net.lanrelor.restaurant.dialog.FullDishDialog;

import org.json.simple.JSONObject;

public class DishCell extends JPanel implements MouseListener {

	private static final long serialVersionUID = -6343329327041785139L;
	
	public final static int TYPE_CELL 	 = 0;
	public final static int TYPE_PLUS 	 = 1;
	
	public final static int width  =185;
	public final static int height =140;
		
	private JLabel picture;
	private JSONObject data;	
	private int type;
	private int pressStatus = 0;
	private Timer timer;
	
	public DishCell(JSONObject data) {
		
		setType(TYPE_CELL);
		
		setData(data);
		
		Dimension viewSize = new Dimension(width,height);
		
		setBackground(Color.white);
		setMinimumSize(viewSize);
		setMaximumSize(viewSize);
		setPreferredSize(viewSize);
		
		setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
		
		setLayout(null);
		
		if(data!=null)
		{			
			JLabel lblName = new JLabel(this.data.get("name").toString());
			
			lblName.setFont(new Font(Theme.FONT_STYLE, Font.PLAIN, 15));
			
			lblName.setForeground(Color.white);

			lblName.setBounds(5, 115, width,24);

			this.add(lblName);			
			
			JPanel background = new JPanel();
			
			background.setBounds(1, 115, width-2, 24);
			
			background.setOpaque(true);
			
			background.setBackground(new Color(0f,0f,0f,0.6f));
			
			this.add(background);
			
			this.picture = new JLabel();
			
			this.picture.setBounds(1, 1, width-2, height-2);
			
			this.add(this.picture);
			
			DataManager dm = DataManager.getInstance();
			
			final String id = data.get("id").toString();
			
			if(FileUtils.fileExists(FileUtils.combinePath( dm.getImageDir(), "dish_"+id+".jpg")) || (data.get("upload_date")!=null &&  !data.get("upload_date").toString().equals("")))
			{
				this.processImage(id,true);
			}
			
			lblName.addMouseListener(this);
			background.addMouseListener(this);
			this.picture.addMouseListener(this);
		}
		
		addMouseListener(this);				
	}

	public DishCell(String plus) {
		this((JSONObject)null);
		
		setType(TYPE_PLUS);
		
		this.setLayout(null);
		
		JLabel lblPlus = new JLabel(plus,JLabel.CENTER);
		
		lblPlus.setBounds(0,0,width,height-7);
		
		lblPlus.setFont(new Font(Theme.FONT_STYLE, Font.PLAIN, 55));
		
		this.add(lblPlus);
		
		lblPlus.addMouseListener(this);
	}
	
	public Icon getPicture() {
		return picture.getIcon();
	}
	
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
	
	public JSONObject getData() {
		return data;
	}

	public void setData(JSONObject data) {
		this.data = data;
	}

	public void setImage(BufferedImage image) {
		ImageIcon icon = new ImageIcon(image);
		this.picture.setIcon(icon);
	}


	private void processImage(final String id,final boolean downloadIfNotExists) {
		DataManager dm = DataManager.getInstance();
		
		BitmapWorkerTask bitmapTask = new BitmapWorkerTask();
        bitmapTask.setOnResponseListener(new BitmapWorkerTask.OnResponseListener() {
			
			@Override
			public void onResponse(BufferedImage output) {
				if(output!=null)
				{
					Long currentDate = new Long(0);
					Long newDate = new Long(0);	
					
					try
					{
						currentDate = (Long)dm.getPreference("long", "dish_"+data.get("id").toString() , new Long(0));
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					
					try
					{
						if(data.get("upload_date") != null )
						{
							newDate = Long.parseLong(data.get("upload_date").toString());
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					
				
					if(currentDate<newDate)
					{
						downloadImage(id);						
					}
					else
					{
						setImage(output);
					}
					
					return;
				}
				
				if(downloadIfNotExists)
					downloadImage(id);
			}

			@Override
			public void onFail() {
				if(downloadIfNotExists)
					downloadImage(id);
			}
		});        
        
        BitmapWorkerRequest reqImage = new BitmapWorkerRequest();
        reqImage.setPath(dm.getImageDir());
        reqImage.setFilename("dish_"+id+".jpg");
        reqImage.setWidth(this.picture.getWidth());
        reqImage.setHeight(this.picture.getHeight());
        bitmapTask.setRequest(reqImage);
        bitmapTask.execute();
	}
	
	private void downloadImage(final String id) {
		
		DataManager dm = DataManager.getInstance();
        
        DownloadFileTask downloadTask = new DownloadFileTask();

        downloadTask.setOnResponseListener(new ITaskListener.OnResponseListener() {
			
			@Override
			public void onResponse(String output) {
				
				dm.setPreference("long", "dish_"+data.get("id").toString() , data.get("upload_date") );
				
				processImage(id,false);
			}
			
			@Override
			public void onFail() {
				
			}
		});

        DownloadFileRequest request = new  DownloadFileRequest("post","http://images.example:8080/Restourant/GetImage");
        request.setParam("user", dm.getUsername());
        request.setParam("pass", dm.getPassword());
        request.setParam("id", id);
        request.setPath(dm.getImageDir());
        request.setFilename("dish_"+id+".jpg");
        downloadTask.setRequest(request);             
        downloadTask.execute();
	}

	
	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent arg0) {
		
	}

	@Override
	public void mouseExited(MouseEvent arg0) {
		
	}

	@Override
	public void mousePressed(final MouseEvent event) {
		this.pressStatus = 0;
		
		if(timer==null)
		{
			timer = new Timer();
		}
		
		// a press held for 700 ms counts as a long press and suppresses the release action
		timer.schedule(new TimerTask() {			
		  @Override
		  public void run() {
			  		// handled on the EDT, where the release reads the same fields
			  		cancel();
			  		SwingUtilities.invokeLater(new Runnable() {
			  		public void run() {
			  		pressStatus = 1;
    				if(timer!=null)
    				{
    					timer.cancel();
    					timer = null;
    				}
			  		}
			  		});
		  	}
		}, 700, 1);		
	}

	@Override
	public void mouseReleased(MouseEvent event) {
		
		if(timer!=null)
		{
			timer.cancel();
			timer = null;
		}

		if(pressStatus==0)
		{	 
			int mod = event.getModifiers();
			
			if( (((mod & InputEvent.BUTTON3_MASK)==InputEvent.BUTTON3_MASK) || type==TYPE_PLUS) )
			{
		       		new DishDialog(this);
			}
			else if( ((mod & InputEvent.BUTTON1_MASK)==InputEvent.BUTTON1_MASK) && type==TYPE_CELL)
			{

				new FullDishDialog(data);
			}
		}
		
		pressStatus = 0;
	}
}
