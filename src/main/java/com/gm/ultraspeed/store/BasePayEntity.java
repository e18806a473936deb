package com.gm.ultraspeed.store;

import android.os.Handler;
import android.os.Message;

import com.gm.ultraspeed.constant.GoodsEntity;
import com.gm.ultraspeed.entity.BasePayOrderEntity;

/**  
 * @Description: TODO(接口，充值实现介绍并实现)
 * @Content: TODO(操作的大概流程为：
 * 1、init()
 * 2、getOrder()
 * 3、pay()
 * 4、checkPayResult()
 * 5、update())
 */
public interface BasePayEntity {

	/**  
	 * @Description: TODO(初始化支付)
	 * @param:        
	 * @return void      
	 */
	void init(Handler handler);

	/**  
	 * @Description: TODO(获取订单)
	 * @param:        
	 * @return void      
	 */
	void getOrder(Handler handler, GoodsEntity goodsEntity);
	
	/**  
	 * @Description: TODO(支付)
	 * @param:      orderEntity  订单信息
	 * @param:      handler      接收支付结果的handler
	 * @return void      
	 */
	void pay(BasePayOrderEntity orderEntity, Handler handler);
	
	/**  
	 * @Description: TODO(检查支付结果)
	 * @param:        
	 * @return String      
	 */
	String checkPayResult(Message msg);
	
	/**  
	 * @Description: TODO(更新支付结果)
	 * @param:        
	 * @return void      
	 */
	void update(Handler handler);
	
	/** Called when the appliction is destroy */
	 void destroy();
	
  }
